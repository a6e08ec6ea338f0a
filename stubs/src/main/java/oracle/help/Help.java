// Stand-in for Oracle Help for Java: the help system. One help window (made on first showTopic,
// on the Swing event thread): a split pane with the Navigator (a list of topic ids) on the left and
// the topic's HTML page on the right. Links of a registered scheme go to its CustomProtocolHandler.
package oracle.help;

import java.awt.Image;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import oracle.help.library.helpset.HelpSet;
import oracle.help.navigator.Navigator;
import oracle.help.topicDisplay.TopicDisplayException;

public class Help {
    private final Navigator navigator = new Navigator();
    private final List<HelpSet> books = new ArrayList<>();
    private final Map<String, CustomProtocolHandler> handlers = new HashMap<>();
    private HelpSet defaultBook;
    private Image iconImage;
    private JFrame frame;
    private JList<String> topicList;
    private JEditorPane pane;
    private String current;

    /**
     * All three flags are ignored in this stub, whereas the Oracle Help for Java class acts on
     * them, so every instance here builds the same single help window.
     */
    public Help(boolean combineBooks, boolean useLabelInfo, boolean dockedByDefault) {
    }

    public void setIconImage(Image image) {
        iconImage = image;
    }

    public void addBook(HelpSet book) {
        if (book != null) {
            books.add(book);
        }
    }

    public void setDefaultBook(HelpSet book) {
        defaultBook = book;
    }

    public void registerCustomProtocolHandler(String scheme, CustomProtocolHandler handler) {
        handlers.put(scheme, handler);
    }

    /** The one navigator; it sits in the help window once a topic was shown. */
    public Navigator[] getAllNavigators() {
        return new Navigator[] { navigator };
    }

    /** Shows the topic of book (null: the default book, then any book) in the help window. */
    public void showTopic(HelpSet book, String topicId) throws TopicDisplayException {
        URL url = find(book, topicId);
        TopicDisplayException[] failure = new TopicDisplayException[1];
        Runnable show = () -> {
            try {
                display(topicId, url);
                frame.setVisible(true);
            } catch (TopicDisplayException e) {
                failure[0] = e;
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private URL find(HelpSet book, String topicId) throws TopicDisplayException {
        List<HelpSet> search = new ArrayList<>();
        if (book != null || defaultBook != null) {
            search.add(book != null ? book : defaultBook);
        }
        if (book == null) {
            search.addAll(books);
        }
        for (HelpSet set : search) {
            URL url = set.getTopicURL(topicId);
            if (url != null) {
                return url;
            }
        }
        throw new TopicDisplayException("Unknown help topic: " + topicId);
    }

    private void display(String topicId, URL url) throws TopicDisplayException {
        if (frame == null) {
            createFrame();
        }
        current = topicId;
        topicList.setSelectedValue(topicId, true);
        try {
            pane.setPage(url);
        } catch (IOException e) {
            throw new TopicDisplayException("Cannot show help topic " + topicId + ": " + e);
        }
    }

    private void createFrame() {
        DefaultListModel<String> model = new DefaultListModel<>();
        for (HelpSet book : books) {
            book.getTopicIDs().forEach(model::addElement);
        }
        topicList = new JList<>(model);
        topicList.addListSelectionListener(e -> {
            String id = topicList.getSelectedValue();
            if (!e.getValueIsAdjusting() && id != null && !id.equals(current)) {
                try {
                    display(id, find(null, id));
                } catch (TopicDisplayException ex) {
                    pane.setText(ex.getMessage());
                }
            }
        });
        navigator.add(new JScrollPane(topicList));

        pane = new JEditorPane();
        pane.setEditorKitForContentType("text/html", new HTMLEditorKit() {
            public Document createDefaultDocument() {
                AbstractDocument doc = (AbstractDocument) super.createDefaultDocument();
                doc.setAsynchronousLoadPriority(-1); // pages load at once, so the shown page is the asked one
                return doc;
            }
        });
        pane.setContentType("text/html");
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
                return;
            }
            String link = e.getDescription();
            int colon = link == null ? -1 : link.indexOf(':');
            CustomProtocolHandler handler = colon < 0 ? null : handlers.get(link.substring(0, colon));
            if (handler != null) {
                handler.handleValue(link.substring(colon + 1));
            } else if (e.getURL() != null) {
                try {
                    pane.setPage(e.getURL());
                } catch (IOException ex) {
                    pane.setText(ex.toString());
                }
            }
        });

        frame = new JFrame(defaultBook != null ? defaultBook.getTitle() : "Help");
        frame.setIconImage(iconImage);
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigator, new JScrollPane(pane)));
        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
    }
}
