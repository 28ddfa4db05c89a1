import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The numbered save records. A record is built in a write buffer (allocate, writeByte,
 * writeInt, getBuffer) and kept as record 1 of the store "save" + its id. Ints are big-endian.
 */
public class StorageUtil {

    static final String STORE = "save";

    static byte[] buffer;
    static int length;

    public static void reset() {
        buffer = null;
        length = 0;
    }

    public static void allocate(int size) {
        buffer = new byte[size];
        length = 0;
    }

    public static void writeByte(byte b) {
        buffer[length++] = b;
    }

    public static void writeInt(int v) {
        writeByte((byte) (v >> 24));
        writeByte((byte) (v >> 16));
        writeByte((byte) (v >> 8));
        writeByte((byte) v);
    }

    public static byte[] getBuffer() {
        return buffer;
    }

    public static void saveRecord(byte[] data, byte id) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE + id, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /** The first len bytes of a record; when there is no such record, len bytes starting with -1. */
    public static byte[] loadRecord(byte id, int len) {
        byte[] data = new byte[len];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE + id, false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            System.arraycopy(record, 0, data, 0, Math.min(len, record.length));
        } catch (RecordStoreException e) {
            data[0] = -1;
        }
        return data;
    }

    /** The int writeInt wrote as these four bytes. */
    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }
}
