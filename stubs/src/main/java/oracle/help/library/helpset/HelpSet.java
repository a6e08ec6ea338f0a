// Stand-in for Oracle Help for Java: a help set. Format of the stand-in: a UTF-8 text file, one
// topic per line "TOPIC_ID = relative/page.html" or "TOPIC_ID = relative/page.html#anchor" (paths
// relative to the file), "title = Some Title" for the book title, blank lines and "#" lines ignored.
package oracle.help.library.helpset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpSet {
    private final Map<String, URL> topics = new LinkedHashMap<>();
    private String title = "Help";

    /** Reads base.getResource(name); a missing file gives an empty help set. */
    public HelpSet(Class<?> base, String name) throws HelpSetParseException {
        URL file = base.getResource(name);
        if (file == null) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
            String line;
            for (int number = 1; (line = in.readLine()) != null; number++) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                String key = eq < 0 ? "" : line.substring(0, eq).trim();
                String value = eq < 0 ? "" : line.substring(eq + 1).trim();
                if (key.isEmpty() || value.isEmpty()) {
                    throw new HelpSetParseException(file + " line " + number + ": expected TOPIC_ID = page: " + line);
                }
                if (key.equals("title")) {
                    title = value;
                } else {
                    topics.put(key, new URL(file, value));
                }
            }
        } catch (MalformedURLException e) {
            throw new HelpSetParseException(file + ": " + e.getMessage());
        } catch (IOException e) {
            throw new HelpSetParseException(file + ": " + e);
        }
    }

    public String getTitle() {
        return title;
    }

    /** Topic ids in file order. */
    public List<String> getTopicIDs() {
        return new ArrayList<>(topics.keySet());
    }

    /** The page (with anchor, if any) of a topic, or null for an unknown id. */
    public URL getTopicURL(String topicId) {
        return topics.get(topicId);
    }
}
