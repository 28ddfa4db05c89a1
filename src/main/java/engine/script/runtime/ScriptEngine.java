package engine.script.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs an event script for a ScriptHost, one command per step.
 *
 * A script is the text resource /script/NAME.txt, one entry a line:
 *   :LABEL                       where loadName starts, or where a condition jumps to
 *   CMD ARG ...                  a command: its number, then int or "string" arguments
 *   ? PARAM VALUE LABEL ARG ...  a condition: jumps to LABEL when host.queryState(PARAM) is
 *                                VALUE, else goes on to the next line; the ARGs are the query's
 * Blank lines and lines starting with '#' are skipped. A string runs from '"' to the next '"'.
 * A script ends with command 0, which the host answers by calling stop.
 */
public class ScriptEngine {

    private ScriptHost host;
    private boolean running;
    private final Hashtable labels;
    private final Vector lines;
    private int pc;
    // The command being run and the condition being tested, read by getCmd* and getQuery*.
    private Line command, query;

    /**
     * labelCount and lineCount are the starting sizes of the label table and the line list, and
     * lineGrowth is how much the line list grows by when a script is longer.
     */
    public ScriptEngine(ScriptHost host, boolean running, int labelCount, int lineCount, int lineGrowth) {
        this.host = host;
        this.running = running;
        labels = new Hashtable(labelCount);
        lines = new Vector(lineCount, lineGrowth);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void stop() {
        running = false;
    }

    public void dispose() {
        running = false;
        host = null;
        labels.clear();
        lines.removeAllElements();
        command = null;
        query = null;
    }

    /**
     * Loads script name in place of the current one. It does not run until loadName picks the
     * label to start from.
     */
    public void showText(String name) throws IOException {
        InputStream in = ScriptEngine.class.getResourceAsStream("/script/" + name + ".txt");
        if (in == null) {
            throw new IOException("no script " + name);
        }
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer text = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            text.append((char) c);
        }
        reader.close();
        parse(text.toString());
    }

    // Starts the loaded script at label.
    public void loadName(String label) {
        pc = ((Integer) labels.get(label)).intValue();
        running = true;
    }

    // Shows text at the top of the screen (prompt code 1), then stops.
    public void showBanner(String text) {
        parse("2 1 \"" + text + "\"\n0");
        running = true;
    }

    // Shows text at the bottom of the screen (prompt code 0), then stops.
    public void showMessage(String text) {
        parse("2 0 \"" + text + "\"\n0");
        running = true;
    }

    /**
     * One frame of the script: conditions up to the next command are resolved, then that
     * command runs once. The script moves past it only when the host reports it done.
     */
    public void step() {
        if (!running) {
            return;
        }
        Line line = (Line) lines.elementAt(pc);
        while (line.label != null) {
            query = line;
            pc = host.queryState(line.code) == line.value ? ((Integer) labels.get(line.label)).intValue() : pc + 1;
            line = (Line) lines.elementAt(pc);
        }
        command = line;
        if (host.runCommand(line.code)) {
            pc++;
        }
    }

    public int getCmdInt(int i) {
        return command.ints[i];
    }

    public String getCmdString(int i) {
        return command.strings[i];
    }

    public int getQueryInt(int i) {
        return query.ints[i];
    }

    public String getQueryString(int i) {
        return query.strings[i];
    }

    private void parse(String text) {
        labels.clear();
        lines.removeAllElements();
        pc = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            parseLine(text.substring(start, end).trim());
            start = end + 1;
        }
    }

    private void parseLine(String text) {
        if (text.length() == 0 || text.charAt(0) == '#') {
            return;
        }
        if (text.charAt(0) == ':') {
            labels.put(text.substring(1).trim(), new Integer(lines.size()));
            return;
        }
        Vector tokens = split(text);
        Line line = new Line();
        int first = 1;
        if ("?".equals(tokens.elementAt(0))) {
            line.code = Integer.parseInt((String) tokens.elementAt(1));
            line.value = Integer.parseInt((String) tokens.elementAt(2));
            line.label = (String) tokens.elementAt(3);
            first = 4;
        } else {
            line.code = Integer.parseInt((String) tokens.elementAt(0));
        }
        int count = tokens.size() - first;
        line.ints = new int[count];
        line.strings = new String[count];
        for (int i = 0; i < count; i++) {
            String token = (String) tokens.elementAt(first + i);
            // A string token keeps its opening quote here, which tells it from a number.
            if (token.charAt(0) == '"') {
                line.strings[i] = token.substring(1);
            } else {
                line.ints[i] = Integer.parseInt(token);
            }
        }
        lines.addElement(line);
    }

    private static Vector split(String text) {
        Vector tokens = new Vector();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c <= ' ') {
                i++;
            } else if (c == '"') {
                int end = text.indexOf('"', i + 1);
                tokens.addElement(text.substring(i, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < text.length() && text.charAt(end) > ' ') {
                    end++;
                }
                tokens.addElement(text.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    // One script line: a command, or a condition when label is set.
    private static class Line {
        int code;
        int value;
        String label;
        int[] ints;
        String[] strings;
    }
}
