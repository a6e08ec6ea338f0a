// Stand-in for Oracle Help for Java: context-sensitive help. addComponent binds F1 on a component
// to showHelpForComponent, which shows the topic registered for it.
package oracle.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import oracle.help.library.helpset.HelpSet;
import oracle.help.topicDisplay.TopicDisplayException;

public class CSHManager {
    private final Help help;
    private final Map<Component, String> topics = new WeakHashMap<>();
    private HelpSet book;

    public CSHManager(Help help) {
        this.help = help;
    }

    public void setDefaultBook(HelpSet book) {
        this.book = book;
    }

    /** Registers the topic of c; with needF1Help, F1 on c (or within it) calls showHelpForComponent(c). */
    public void addComponent(final Component c, String topicId, boolean needF1Help, boolean needPopupHelp) {
        topics.put(c, topicId);
        JComponent target = c instanceof RootPaneContainer ? ((RootPaneContainer) c).getRootPane()
                : c instanceof JComponent ? (JComponent) c : null;
        // needPopupHelp is ignored in this stub, which offers only F1 help, whereas Oracle Help
        // for Java can also show popup help for a registered component.
        if (!needF1Help || target == null) {
            return;
        }
        int when = target instanceof JRootPane ? JComponent.WHEN_IN_FOCUSED_WINDOW
                : JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        target.getInputMap(when).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "cshHelp");
        target.getActionMap().put("cshHelp", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showHelpForComponent(c);
            }
        });
    }

    public void showHelpForComponent(Component c) {
        try {
            help.showTopic(book, topics.get(c));
        } catch (TopicDisplayException e) {
            JOptionPane.showMessageDialog(c, e.getMessage(), "Help", JOptionPane.ERROR_MESSAGE);
        }
    }
}
