package engine.script.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;
import org.junit.Test;

/**
 * Runs the probe script through a host that records what reaches it. The game's host,
 * CommandRunner, takes this place once it is in the build.
 */
public class ScriptEngineTest {

    static class Host implements ScriptHost {
        ScriptEngine engine = new ScriptEngine(this, false, 3, 5, 5);
        Vector log = new Vector();
        int level;
        int waits;

        public boolean runCommand(int cmd) {
            StringBuffer entry = new StringBuffer().append(cmd);
            if (cmd == 0) {
                engine.stop();
            } else if (cmd == 2) {
                entry.append(' ').append(engine.getCmdInt(0)).append(' ').append(engine.getCmdString(1));
            } else if (cmd == 4) {
                // Done on the call after the limit, like CommandRunner's wait.
                if (waits++ < engine.getCmdInt(0)) {
                    log.addElement(entry.toString());
                    return false;
                }
            } else if (cmd == 5) {
                entry.append(' ').append(engine.getCmdInt(3)).append(' ').append(engine.getCmdString(7).length())
                        .append(' ').append(engine.getCmdInt(11));
            } else if (cmd == 6) {
                entry.append(' ').append(engine.getCmdInt(1));
            }
            log.addElement(entry.toString());
            return true;
        }

        public int queryState(int param) {
            log.addElement("?" + param + " " + engine.getQueryInt(0) + " " + engine.getQueryString(1));
            return param == 28 ? level : 0;
        }

        String run(int steps) throws Exception {
            engine.showText("probe");
            engine.loadName("probe");
            for (int i = 0; i < steps; i++) {
                engine.step();
            }
            StringBuffer all = new StringBuffer();
            for (int i = 0; i < log.size(); i++) {
                all.append(i > 0 ? "|" : "").append(log.elementAt(i));
            }
            return all.toString();
        }
    }

    @Test
    public void commandsReachTheHostInOrderAndAWaitRepeats() throws Exception {
        Host host = new Host();
        // The wait returns false twice, so command 4 is run three times before the script goes on.
        assertEquals("2 1 #c1...#c0#r...|4|4|4|?28 7 a|5 101 0 9|0", host.run(10));
    }

    @Test
    public void aConditionBranchesOnQueryState() throws Exception {
        Host host = new Host();
        host.level = 1;
        assertEquals("2 1 #c1...#c0#r...|4|4|4|?28 7 a|6 9|0", host.run(10));
    }

    @Test
    public void stopEndsTheScript() throws Exception {
        Host host = new Host();
        host.run(3);
        host.engine.stop();
        int before = host.log.size();
        host.engine.step();
        assertEquals(before, host.log.size());
        assertFalse(host.log.contains("0"));
    }
}
