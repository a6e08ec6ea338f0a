package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Standard message boxes for use with javax.swing.JOption pane. This is strictly a container for static fields
 * and methods, and should not be instantiated.
 */

public class Messages
{
    public static String TITLE_WARNING = "Warning";
    public static String TITLE_ERROR = "Error";
    public static String TITLE_INFO = "Note";

    /**
     * These must equal JOptionPane.YES_OPTION, NO_OPTION and CANCEL_OPTION (0, 1, 2), because
     * showConfirmDialog switches on the raw option value with these constants.
     */
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    private Messages()
    {
    }

    public static void stdErrBox(Component parent,
                                 Throwable t)
    {
        // The throwable is logged before the modal box opens, so it is recorded even while the box
        // waits for the user.
        Protocol.logBlame(t);
        stdMsgBox(parent,
                  t.getClass().getSimpleName() + ":\n" + t.getMessage(),
                  JOptionPane.ERROR_MESSAGE);
    }

    public static void stdErrBox(Component parent,
                                 String message)
    {
        stdMsgBox(parent, message, JOptionPane.ERROR_MESSAGE);
    }

    public static void stdErrBox(Component parent,
                                 String message,
                                 Throwable t)
    {
        // Resulting text has three lines, e.g. "Save failed:\nIOException:\n<exception message>".
        Protocol.logBlame(t);
        stdMsgBox(parent,
                  message + ":\n" + t.getClass().getSimpleName() + ":\n" +
                          t.getMessage(),
                  JOptionPane.ERROR_MESSAGE);
    }

    public static void stdWarningBox(Component parent,
                                     String message)
    {
        stdMsgBox(parent, message, JOptionPane.WARNING_MESSAGE);
    }

    public static void stdInfoBox(Component parent, String message)
    {
        stdMsgBox(parent, message, JOptionPane.INFORMATION_MESSAGE);
    }

    private static void stdMsgBox(
            Component parent, String message, int messageType)
    {
        // Newlines become spaces so a multi-line message stays on one log line; message must not
        // be null.
        Protocol.log(message.replaceAll("\n", " "));

        // If parent is not a window (e.g. frame, dialog, etc.) then find the
        // window that owns it. Note window is the parent of frame and dialog.
        if (!(parent instanceof Window)) {
            // A component outside any window yields null here; then no title prefix is built and
            // no cursor is reset.
            parent = SwingUtilities.getWindowAncestor(parent);
        }

        // Create a title from the parent document. If the parent is a dialog,
        // the title is the dialog title. If the parent is a frame showing a
        // file, the title is like "<application> - <file_name>". In that case,
        // trim the title at the first " - " to end up with just "<application>"
        // as the dialog title.
        String title="";
        if (parent instanceof Dialog) {
            title = ((Dialog) parent).getTitle() + ": ";
        }
        else if (parent instanceof Frame) {
            title = ((Frame) parent).getTitle() + ": ";
            if (title.contains(" - ")) {
                // The ": " was already appended, so "App - radio.dat" gives "App - radio.dat: ",
                // which is cut to "App: " and finally becomes "App: Error".
                title = title.substring(0, title.indexOf(" - ")) + ": ";
            }
        }

        // Force cursor to default in case time consuming mode was set
        // when an error occurred.
        if (parent instanceof Window) {
            ((Window) parent).setCursor(Cursor.getDefaultCursor());
        }

        // Any other message type falls back to the Note title.
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                title += TITLE_ERROR;
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                title += TITLE_INFO;
                break;
            case JOptionPane.WARNING_MESSAGE:
                title += TITLE_WARNING;
                break;
            default:
                title += TITLE_INFO;
                break;
        }

        JOptionPane optionPane = new JOptionPane(message, messageType);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setResizable(true);
        dialog.pack();
        // createDialog returns a modal dialog, so this blocks until dismissed and "OK" is logged
        // only afterwards.
        dialog.setVisible(true);
        Protocol.log("OK");
    }

    /**
     * Pop up ? (Yes)(No)(Cancel) question dialog.
     *
     * @param parent parent of popup dialog (in title bar)
     * @param title title of popup dialog
     * @param message message inside of popup dialog
     * @return one of JOptionPane.YES_OPTION, ..._NO_OPTION, ..._CANCEL_OPTION
     */
    public static int stdYesNoCancel(Component parent, String message, String title)
    {
        Protocol.log(message.replaceAll("\n", " "));

        // If parent is not a window (e.g. frame, dialog, etc.) then find the
        // window that owns it. Note window is the parent of frame and dialog.
        if (!(parent instanceof Window)) {
            parent = SwingUtilities.getWindowAncestor(parent);
        }

        // Use a JOption pane specifying a 3rd option Cancel
        JOptionPane optionPane =
                new JOptionPane(message,
                        JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        return showConfirmDialog(parent, title, optionPane);
    }

    /**
     * Pop up ? (Yes)(No) question dialog.
     *
     * @param parent parent of popup dialog (in title bar)
     * @param title title of popup dialog
     * @param message message inside of popup dialog
     * @return one of JOptionPane.YES_OPTION, ..._NO_OPTION
     */
    public static int stdYesNo(Component parent, String message, String title)
    {
        Protocol.log(message.replaceAll("\n", " "));

        // If parent is not a window (e.g. frame, dialog, etc.) then find the
        // window that owns it. Note window is the parent of frame and dialog.
        if (!(parent instanceof Window)) {
            parent = SwingUtilities.getWindowAncestor(parent);
        }

        JOptionPane optionPane =
                new JOptionPane(message,
                        JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        return showConfirmDialog(parent, title, optionPane);
    }

    /**
     * Pop up (Yes)(No) error dialog.
     *
     * @param parent parent of popup dialog (in title bar)
     * @param title title of popup dialog
     * @param message message inside of popup dialog
     * @return one of JOptionPane.YES_OPTION, ..._NO_OPTION
     */
    public static int stdErrYesNo(Component parent, String message, String title)
    {
        Protocol.log(message.replaceAll("\n", " "));

        // If parent is not a window (e.g. frame, dialog, etc.) then find the
        // window that owns it. Note window is the parent of frame and dialog.
        if (!(parent instanceof Window)) {
            parent = SwingUtilities.getWindowAncestor(parent);
        }

        JOptionPane optionPane =
                new JOptionPane(message,
                        JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
        return showConfirmDialog(parent, title, optionPane);
    }

    /**
     * Unlike stdMsgBox, the caller's title is used as is, with no window title prefix and no
     * cursor reset.
     */
    private static int showConfirmDialog(Component parent,
                                         String title,
                                         JOptionPane optionPane)
    {
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setResizable(true);
        dialog.pack();
        dialog.setVisible(true);
        Integer option = (Integer) optionPane.getValue(); // returns Integer
        // Closing the dialog without choosing leaves no value.
        if (option == null) {
            return JOptionPane.CLOSED_OPTION;
        }
        // Values other than YES, NO and CANCEL are returned without being logged.
        switch (option) {
            case YES:
                Protocol.log("Yes");
                break;
            case NO:
                Protocol.log("No");
                break;
            case CANCEL:
                Protocol.log("Cancel");
                break;
        }
        return option;
    }
}
