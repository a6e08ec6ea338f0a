/*
 * Lets Ctrl+V in one of a set of text fields spread the clipboard's lines over that field and the
 * fields registered after it, one trimmed line per field. addComponent records the order, listens
 * for the field's keys and tells Pasteable fields that they are grouped. keyPressed passes the
 * key's source to pasteDown, which reads the lines through getClipboardStrings. A separate static
 * helper cuts the clipboard down to its first trimmed line.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextField;

/**
 * A KeyListener that allows Ctrl+V to be used to paste a number of 
 * fields from consecutive lines of the system clipboard.
 */
public class PasteDownGroup extends CommandGroup {
    
    /**
     * Registration order decides which field receives which line during a paste.
     */
    private List<JTextField> components = new LinkedList<JTextField>();

    public void addComponent(JTextField component) {
        components.add(component);
        component.addKeyListener(this);
        if (component instanceof Pasteable)
            ((Pasteable) component).setGroupPasting(true);
    }
    
    @Override
    public void keyPressed(KeyEvent e) {
        if (isCommanded(e, KeyEvent.VK_V)) {
            pasteDown(e.getSource());
            // Consuming the event stops the field's own key binding from also pasting the whole
            // clipboard text.
            e.consume();
        }
    }
    
    public void pasteDown(Object source) {
        List<String> contents = getClipboardStrings();
        boolean started = false;
        int index = 0;
        for (JTextField component : components) {
            if (component == source) started = true;
            if (started) {
                // Example: with lines a, b, c and the source second of five fields, fields two to
                // four are filled. At index 3 the method returns at once, so focus stays on field
                // four and does not go back to the source. A source that is not in the list
                // changes nothing.
                if (index == contents.size()) return;
                if (component instanceof Pasteable)
                    ((Pasteable) component).paste(contents.get(index));
                else
                    component.setText(contents.get(index));
                component.requestFocusInWindow();
                index++;
            }
        }
        if (started) 
            ((JTextField) source).requestFocusInWindow();
    }
    
    /**
     * Uses a <code>BufferedReader</code> to read all lines of the
     * data transferred through the system clipboard.
     * 
     * @return the lines read from the system clipboard, each trimmed
     */
    private List<String> getClipboardStrings() {
        List<String> strings = new LinkedList<String>();
        // Uses the toolkit of the first registered field, so at least one field must be added
        // before a paste.
        Clipboard clipboard = components.get(0).getToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(this);    
        DataFlavor textFlavor = DataFlavor.stringFlavor;
        try {
            BufferedReader reader = 
                    new BufferedReader(textFlavor.getReaderForText(transferable));
            String line;
            while ((line = reader.readLine()) != null) {
                strings.add(line.trim());
            }
            reader.close();
        } catch (UnsupportedFlavorException ex) {
            // Non-text contents or a read failure are logged, and the lines read so far are
            // returned, possibly none; pasteDown then fills nothing further.
            Protocol.logBlame(ex);
        } catch (IOException ex) {
            Protocol.logBlame(ex);
        }
        return strings;
    }
    
    /**
     * Replaces the clipboard with its own first line, trimmed, and returns that line. An empty
     * clipboard returns an empty string and leaves the clipboard untouched, as do non-text
     * contents or a read failure.
     */
    public static String cleanUpClipboard(Component component) {
        Clipboard clipboard = component.getToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(null);
        DataFlavor textFlavor = DataFlavor.stringFlavor;
        try {
            BufferedReader reader = new BufferedReader(textFlavor.getReaderForText(transferable));
            String line = reader.readLine();
            reader.close();
            if (line == null) return "";
            line = line.trim();
            StringSelection selection = new StringSelection(line);
            // The selection is passed as its own owner, since StringSelection implements
            // ClipboardOwner.
            clipboard.setContents(selection, selection);
            return line;
        } catch (UnsupportedFlavorException ex) {
            Protocol.logBlame(ex);
            return "";
        } catch (IOException ex) {
            Protocol.logBlame(ex);
            return "";
        }
    }

}
