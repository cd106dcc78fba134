/*
 * Abstract base for records that encode themselves: subclasses supply writeTo, and toBytes runs it
 * against an in-memory data stream to return the encoded body as bytes, while id holds the integer
 * key read and written through getPrimaryKey and setPrimaryKey.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BaseRecord {

    public int id = 0;

    /** Serialize this record's body via its writeTo(DataOutputStream). */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            this.writeTo(dataOutputStream);
            // Flushing before toByteArray pushes any bytes still held by the data stream into the
            // array.
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } finally {
            // Errors from close are swallowed so they never replace the returned bytes or an
            // exception from writeTo.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public abstract void writeTo(DataOutputStream os) throws IOException;

    public final int getPrimaryKey() {
        return id;
    }

    public final void setPrimaryKey(int key) {
        this.id = key;
    }
}
