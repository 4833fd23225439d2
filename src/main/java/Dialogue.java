import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's text, read from a UTF-8 file of key=value lines. The midlet argument is not used:
 * GameCanvas builds its Dialogue before GameMidlet.instance is set.
 */
public final class Dialogue {

    private final Hashtable texts = new Hashtable();

    public Dialogue(GameMidlet midlet, String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                if (c == '\n' || c == -1) {
                    String text = line.toString().trim();
                    int eq = text.indexOf('=');
                    if (eq > 0) {
                        texts.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
            System.out.println("load text err");
        }
    }

    // Never null: a missing key gives "".
    public String getText(String key) {
        String text = (String) texts.get(key);
        return text == null ? "" : text;
    }
}
