package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;
import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Static utility methods for displaying popup warning and informational
 * messages using <code>JOptionPane</code>.
 * 
 */
public class Messages {
    
    // private constructor as this is a static-only class
    private Messages() {
    }
    
    /**
     * Dialog titles are looked up once, when the class loads, and shared by every box.
     */
    private static enum Key { TITLE_WARNING, TITLE_ERROR, TITLE_INFO }
    private static final I18N INTL = new I18N(Messages.class);
    public static final String TITLE_WARNING = INTL.getString(Key.TITLE_WARNING);
    public static final String TITLE_ERROR = INTL.getString(Key.TITLE_ERROR);
    public static final String TITLE_INFO = INTL.getString(Key.TITLE_INFO);
  
    /**
     * Aliases so callers can test the confirm dialogs' result without importing JOptionPane.
     */
    public static final int YES = JOptionPane.YES_OPTION;
    public static final int NO = JOptionPane.NO_OPTION;
    public static final int CANCEL = JOptionPane.CANCEL_OPTION;
    
    /**
     * Standard Error MessageBox.
     * 
     * @param parent the sibling Component to display relative to
     * @param throwable the Throwable from which to get the message
     * 
     * @see #stdMsgBox(java.awt.Component, java.lang.String, int)
     */
    public static void stdErrBox(Component parent, Throwable throwable) {
        // Logged before the box is shown, because showMessageDialog is modal and blocks until
        // dismissed.
        Protocol.logBlame(throwable);
        // Shown as "SimpleClassName:" then the message on the next line; a null message appears as
        // the text "null".
        stdMsgBox(parent, throwable.getClass().getSimpleName() + ":\n" + throwable.getMessage(), 
                JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Standard Error MessageBox.
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the error message to display
     * 
     * @see #stdMsgBox(java.awt.Component, java.lang.String, int)
     */
    public static void stdErrBox(Component parent, String msg) {
        stdMsgBox(parent, msg, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Standard Error MessageBox
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the error message to display
     * @param throwable the Throwable from which to get the failure message
     * 
     * @see #stdMsgBox(java.awt.Component, java.lang.String, int)
     */
    public static void stdErrBox(Component parent, String msg, Throwable throwable) {
        Protocol.logBlame(throwable);
        // e.g. "Save failed" with an IOException shows "Save failed:", then "IOException:", then
        // the exception's message.
        stdMsgBox(parent, msg + ":\n" + throwable.getClass().getSimpleName() + 
                ":\n" + throwable.getMessage(), JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Standard Warning MessageBox.
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the warning message to display
     * 
     * @see #stdMsgBox(java.awt.Component, java.lang.String, int)
     */
    public static void stdWarningBox(Component parent, String msg) {
        stdMsgBox(parent, msg, JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Standard Information MessageBox.
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the information message to display
     * 
     * @see #stdMsgBox(java.awt.Component, java.lang.String, int)
     */
    public static void stdInfoBox(Component parent, String msg) {
        stdMsgBox(parent, msg, JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Generic MessageBox implemented using <code>JOptionPane</code>.
     * <p>
     * The title line of the display is formed using the name of the relevant
     * <code>Window</code> (if it's either a <code>Dialog</code> or a 
     * <code>Frame</code>), followed by the standard title for the message
     * type, and a suitable default icon.
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the message to display
     * @param type the message type (one of the <code>JOptionPane</code> 
     *              <code>xxx_MESSAGE</code> constants) 
     * 
     * @see JOptionPane#showMessageDialog(java.awt.Component, java.lang.Object, java.lang.String, int)
     */
    private static void stdMsgBox(Component parent, 
            String msg, int type) {
        // try and find parent Window
        if (!(parent instanceof Window))
            parent = SwingUtilities.getWindowAncestor(parent);
        // get title text
        String title = "";
        // The owning window's title is used as a prefix only for a Dialog or Frame. Any other
        // parent, or none found, leaves just the message-type title.
        if (parent instanceof Dialog) {
            title =((Dialog) parent).getTitle();
            title += ": ";
        } else if (parent instanceof Frame) {
            title = ((Frame) parent).getTitle();
            // For frames everything from the first " - " onwards is dropped, e.g. "Main - scan"
            // gives "Main: ".
            title += ": ";
            // shorten primary frame title
            if (title.contains(" - "))
                title = title.substring(0, title.indexOf(" - ")) + ": ";
        }
        // ensure the default cursor is restored
        if (parent instanceof Window)
            ((Window) parent).setCursor(Cursor.getDefaultCursor());
        // complete title text
        switch (type) {
            case JOptionPane.ERROR_MESSAGE: title += TITLE_ERROR; break;
            case JOptionPane.INFORMATION_MESSAGE: title += TITLE_INFO; break;
            case JOptionPane.WARNING_MESSAGE: title += TITLE_WARNING; break;
            // Other types, e.g. PLAIN_MESSAGE, get the info title.
            default: title += TITLE_INFO;
        }
        // display message
        JOptionPane.showMessageDialog(parent, msg, title, type);
    }
    
    /**
     * Standard MessageBox using <code>JOptionPane</code> to give a YES/NO/CANCEL
     * dialog (with a question icon).
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the message to display
     * @param title the title to display above the message
     * @return YES / NO / CANCEL
     * @see #stdYesNo(java.awt.Component, java.lang.String, java.lang.String)
     */
    public static int stdYesNoCancel(Component parent, String msg, String title) {
        // The dialog is placed relative to the enclosing window rather than the individual
        // component.
        if (!(parent instanceof Window))
            parent = SwingUtilities.getWindowAncestor(parent);
        int status = JOptionPane.showConfirmDialog(parent, msg, title,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog without choosing returns JOptionPane.CLOSED_OPTION, which matches
        // none of YES, NO or CANCEL.
        return status;
    }

    /**
     * Standard MessageBox using <code>JOptionPane</code> to give a Yes/No
     * dialog (with a question icon).
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the message to display
     * @param title the title to display above the message
     * @return YES / NO
     */
    public static int stdYesNo(Component parent, String msg, String title) {
        if (!(parent instanceof Window))
            parent = SwingUtilities.getWindowAncestor(parent);
        int status = JOptionPane.showConfirmDialog(parent, msg, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing without choosing gives CLOSED_OPTION, not NO.
        return status;
    }

    /**
     * Standard MessageBox using <code>JOptionPane</code> to give a Yes/No
     * dialog (with an error icon).
     * 
     * @param parent the sibling Component to display relative to
     * @param msg the message to display
     * @param title the title to display above the message
     * @return YES / NO
     */
    public static int stdErrYesNo(Component parent, String msg, String title) {
        if (!(parent instanceof Window))
            parent = SwingUtilities.getWindowAncestor(parent);
        // Same choice as stdYesNo, but with the error icon.
        int status = JOptionPane.showConfirmDialog(parent, msg, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        return status;
    }
    
}
