package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class provides an abstract framework for frequency conflict
 * warnings. A concrete subclass implements checkConflicts and supplies
 * the warning component.
 *
 * <p>The focusListener reference provides a FocusListener
 * implementation that calls checkConflicts whenever the watched
 * component permanently loses focus. There's seldom any reason to
 * write an extra focus listener.
 */
public abstract class FrequencyWarning {
    /**
     * Keys naming the localized warning texts; each name is looked up through INTL.
     */
    private enum Key {
        REDISH_WARNING,
        ORANGE_WARNING,
        YELLOW_WARNING,
        BELTID_WARNING,
    }

    private final static I18N INTL = new I18N(FrequencyWarning.class);

    /**
     * The texts are resolved once, when the class loads, and are shared by every subclass.
     */
    protected final static String REDISH_WARNING = INTL.getString(Key.REDISH_WARNING);
    protected final static String ORANGE_WARNING = INTL.getString(Key.ORANGE_WARNING);
    protected final static String YELLOW_WARNING = INTL.getString(Key.YELLOW_WARNING);
    protected final static String BELTID_WARNING = INTL.getString(Key.BELTID_WARNING);

    /**
     * This stays null until a subclass assigns it or setComponent is called, so getComponent can
     * return null.
     */
    protected JComponent warning = null;

    protected FocusAdapter focusListener = new FocusAdapter() {
        public void focusLost(FocusEvent event) {
            // A temporary loss, such as a popup opening or a switch to another window, does not
            // trigger a check. Only leaving the field for good does.
            if (!event.isTemporary()) {
                checkConflicts();
            }
        }
    };

    /**
     * This method must be implemented by concrete subclasses. It
     * checks for conflicts and updates the warning component
     * accordingly.
     */
    public abstract void checkConflicts();

    public JComponent getComponent() {
        return warning;
    }

    public void setComponent(JComponent warning) {
        this.warning = warning;
    }

    /**
     * Create an initially hidden warning label. On a dark GUI the
     * text is colored; otherwise the label gets an opaque background.
     */
    protected JComponent createWarning(String text, Color fore, Color back) {
        // The extra spaces pad the text, so an opaque background reaches past the glyphs on both
        // sides.
        JLabel label = new JLabel(" " + text + "   ");
        // A dark GUI colors only the text. A light GUI gets a filled background, which needs
        // opacity to paint.
        if (Colors.isGuiDark()) {
            label.setForeground(fore);
        } else {
            label.setBackground(back);
            label.setOpaque(true);
        }
        // The label starts hidden, so the subclass decides when a conflict shows.
        label.setVisible(false);
        return label;
    }
}
