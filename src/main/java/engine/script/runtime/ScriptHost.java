package engine.script.runtime;

/**
 * The game side of a script: runs its commands and answers its conditions.
 */
public interface ScriptHost {

    /**
     * Runs command cmd with the engine's current arguments. Returns true when the command is
     * done; false keeps it current, and the next step runs it again.
     */
    boolean runCommand(int cmd);

    /**
     * The value a condition tests; its arguments come from the engine's getQueryInt and
     * getQueryString.
     */
    int queryState(int param);
}
