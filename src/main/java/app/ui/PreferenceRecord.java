/*
 * A message record of type 104 that carries only its id. Reading it consumes no bytes from the
 * stream, and writing adds nothing beyond the base header.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PreferenceRecord extends MobileMessage {
    private PreferenceRecord(short id) {
        super((byte) 104, id);
    }

    public final void writeHeader(DataOutputStream stream) throws IOException {
        super.writeHeader(stream);
    }

    /**
     * Builds a record with the given id without reading any data from the stream.
     */
    public static PreferenceRecord read(DataInputStream stream, short id) throws IOException {
        PreferenceRecord entry = readRecord(stream, id);
        return entry;
    }

    private static PreferenceRecord readRecord(DataInputStream stream, short id) throws IOException {
        stream.available();
        return new PreferenceRecord(id);
    }
}
