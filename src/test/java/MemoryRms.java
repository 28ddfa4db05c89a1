/*
 * Points MIDletBridge at a proxy MicroEmulator whose getRecordStoreManager returns one new
 * MemoryRecordStoreManager. Every other method returns null, so RecordStore works in plain JUnit.
 * Each install swaps in a new manager, so no earlier records are seen.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** Gives MicroEmulator's RecordStore a fresh, empty in-memory store manager, with no MIDlet running. */
public final class MemoryRms {

    private MemoryRms() {
    }

    public static void install() {
        final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getRecordStoreManager") ? manager : null;
                    }
                }));
    }
}
