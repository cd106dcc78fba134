/*
 * Lets a record write itself to a data stream and carry an integer key.
 */
package app.ui;

import java.io.DataOutputStream;
import java.io.IOException;

public interface BinaryWritable {
    void writeWithExtras(DataOutputStream out) throws IOException;

    int getPrimaryKey();

    void setPrimaryKey(int id);
}
