package engine.core.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads big-endian values from a class-path resource. A missing resource reads as an empty
 * stream, so every read then fails with an IOException that the callers catch.
 */
public class DataReader {

    private final DataInputStream in;

    public DataReader(String path) {
        InputStream stream = DataReader.class.getResourceAsStream(path);
        in = new DataInputStream(stream != null ? stream : new java.io.ByteArrayInputStream(new byte[0]));
    }

    public InputStream stream() {
        return in;
    }

    public int readByte() throws IOException {
        return in.readByte();
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    public int readSignedShort() throws IOException {
        return in.readShort();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
