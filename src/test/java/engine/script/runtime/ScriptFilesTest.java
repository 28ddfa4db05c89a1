/*
 * Runs every file in the script resource folder through a ScriptEngine whose host checks each
 * command's arguments as the command arrives. The host derives an expected layout from the command
 * number, and for commands 2 and 8 from their first int. Slots marked 's' must hold a string, 'i'
 * slots must give a null string, and reading one int past the layout must throw. Commands 0 and 14
 * stop the engine, and a script passes if it reaches one of them within 100 steps.
 */
package engine.script.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/**
 * Every script under src/main/resources/script runs to command 0, and each command there has
 * the argument layout CommandRunner.runCommand reads (i = int, s = string).
 */
public class ScriptFilesTest {

    /**
     * For example, command 2 with first argument 12 is "i" and with 5 is "is"; command 8 with
     * first argument 1 takes five ints.
     */
    static String layout(int cmd, int first) {
        switch (cmd) {
            case 0: case 24: case 27: return "";
            case 2: return first < 11 || first > 17 ? "is" : "i";
            case 3: return "iiiii";
            case 5: return "iiiiiiisiiii";
            case 6: return "ii";
            case 7: return "iiii";
            case 8: return first == 0 || first == 2 ? "iii" : "iiiii";
            default: return "i";
        }
    }

    static class Host implements ScriptHost {
        ScriptEngine engine = new ScriptEngine(this, false, 3, 5, 5);
        String name;
        int last = -1;

        public boolean runCommand(int cmd) {
            // Only commands 2 and 8 have layouts that depend on their first int, so the others
            // pass 0, which their cases ignore.
            String expected = layout(cmd, cmd == 2 || cmd == 8 ? engine.getCmdInt(0) : 0);
            for (int i = 0; i < expected.length(); i++) {
                if (expected.charAt(i) == 's') {
                    assertTrue(name + " cmd " + cmd + " arg " + i, engine.getCmdString(i) != null);
                } else {
                    assertEquals(name + " cmd " + cmd + " arg " + i, null, engine.getCmdString(i));
                }
            }
            // An out-of-bounds read one slot past the layout proves there are no extra arguments.
            // The AssertionError is not an ArrayIndexOutOfBoundsException, so the catch does not
            // swallow it.
            try {
                engine.getCmdInt(expected.length());
                throw new AssertionError(name + " cmd " + cmd + " has too many arguments");
            } catch (ArrayIndexOutOfBoundsException end) {
            }
            last = cmd;
            // Both 0 and 14 end a script, matching the loop's exit test on last.
            if (cmd == 0 || cmd == 14) {
                engine.stop();
            }
            return true;
        }

        public int queryState(int param) {
            return 0;
        }
    }

    @Test
    public void everyScriptMatchesTheCommandLayoutsAndStops() throws Exception {
        String[] files = new File("src/main/resources/script").list();
        assertTrue(files.length >= 44);
        for (int f = 0; f < files.length; f++) {
            Host host = new Host();
            // The script name is the file name minus its last four characters.
            host.name = files[f].substring(0, files[f].length() - 4);
            host.engine.showText(host.name);
            host.engine.loadName(host.name);
            // The 100-step cap turns a script that never ends into a failed assertion rather than
            // an endless loop.
            for (int i = 0; i < 100 && host.last != 0 && host.last != 14; i++) {
                host.engine.step();
            }
            assertTrue(host.name + " ends", host.last == 0 || host.last == 14);
        }
    }
}
