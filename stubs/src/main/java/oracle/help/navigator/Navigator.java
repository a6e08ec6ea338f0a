// Stand-in for Oracle Help for Java: the navigator panel of the help window (here it holds the
// topic list that Help puts in it).
package oracle.help.navigator;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class Navigator extends JPanel {
    private static final long serialVersionUID = 1L;

    public Navigator() {
        super(new BorderLayout());
    }
}
