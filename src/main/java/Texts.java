/*
 * Reads a UTF-8 text resource into an array of lines, and serves the game's strings by index. The
 * strings come from /texts.txt, which is loaded on the first get and cached in a static field for
 * every later call.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class Texts {

    private static String[] texts;

    /**
     * Line index of /texts.txt, read once on first use.
     */
    public static String get(int index) {
        if (texts == null) {
            texts = load("/texts.txt");
        }
        // An index past the last line throws ArrayIndexOutOfBoundsException.
        return texts[index];
    }

    /**
     * The lines of a UTF-8 resource; World reads the map with it too.
     */
    static String[] load(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStreamReader in = new InputStreamReader(Texts.class.getResourceAsStream(name), "UTF-8");
            int c;
            while ((c = in.read()) != -1) {
                // A line joins the list only when its newline arrives, so every line, the last
                // included, must end with one. Carriage returns are skipped, so CRLF files split
                // the same way.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            // Read errors become unchecked, so callers such as the World constructor need no try
            // block.
            throw new RuntimeException(e.toString());
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
