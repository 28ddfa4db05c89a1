/*
 * Checks record storage against whatever MemoryRms.install sets up before each test. An absent
 * record loads as a buffer of the requested length whose first byte is -1. Two ints and a byte
 * written into a 9-byte buffer come back intact once saved and reloaded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class StorageUtilTest {

    @Before
    public void freshStore() {
        MemoryRms.install();
    }

    @Test
    public void missingRecordReadsAsMinusOne() {
        byte[] data = StorageUtil.loadRecord((byte) 1, 4);
        assertEquals(4, data.length);
        assertEquals(-1, data[0]);
    }

    @Test
    public void intsAndBytesComeBackFromTheRecord() {
        StorageUtil.reset();
        // Nine bytes hold two 4-byte ints and one byte.
        StorageUtil.allocate(9);
        StorageUtil.writeInt(-123456789);
        StorageUtil.writeInt(999999);
        StorageUtil.writeByte((byte) 7);
        StorageUtil.saveRecord(StorageUtil.getBuffer(), (byte) 3);
        // Reset between save and load, so the checked values come from the stored record.
        StorageUtil.reset();

        byte[] b = StorageUtil.loadRecord((byte) 3, 9);
        assertEquals(-123456789, StorageUtil.toInt(b[0], b[1], b[2], b[3]));
        assertEquals(999999, StorageUtil.toInt(b[4], b[5], b[6], b[7]));
        assertEquals(7, b[8]);
    }
}
