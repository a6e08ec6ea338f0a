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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * This provides an enhanced paste functionality that paste-fills the
 * clipboard one value per PasteText down a column.  The pastable
 * components may implement the Pasteable interface, but JTextField suffices.
 */

public class PasteDownGroup extends CommandGroup
{
    /**
     * Paste order is the order of addComponent calls, so fields must be added top to bottom.
     */
    private List<JTextField> components = new LinkedList<JTextField>();

    public void addComponent(final JTextField component)
    {
        components.add(component);
        component.addKeyListener(this);
        if (component instanceof Pasteable) {
            ((Pasteable)component).setGroupPasting(true);
        }
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // Check for ctrl-v  pasting
        if (isCommanded(event, KeyEvent.VK_V)) {
            pasteDown(event.getSource());
            event.consume();
        }
    }

    // Paste one clipboard line into the source component and each
    // following component, until the lines run out.
    private void pasteDown(final Object source)
    {
        // Read the clipboard strings BEFORE changing any component text.
        List<String> contents = getClipboardStrings();
        // Lines without a frequency are dropped before indexing, so they never use up a field.
        if (source instanceof FrequencyText) {
            contents = frequenciesOnly(contents);
        }

        boolean started = false;
        int index = 0;
        for (JTextField component : components) {
            // Fields before the one that received ctrl-V are skipped; pasting starts at the
            // source.
            if (component == source) {
                started = true;
            }
            if (started) {
                // Extra lines beyond the last field are discarded; with fewer lines the later
                // fields keep their text.
                if (index == contents.size()) {
                    // If no more strings to paste, quit now.
                    return;
                }
                if (component instanceof Pasteable) {
                    ((Pasteable) component).paste(contents.get(index));
                }
                else {
                    component.setText(contents.get(index));
                }
                // Also set focus on each component as it is pasted.
                component.requestFocusInWindow();
                index++;
            }
        }
        // If the source component was found, return focus to it.
        if (started) {
            ((JTextField) source).requestFocusInWindow();
        }
    }

    private List<String> getClipboardStrings()
    {
        List<String> strings = new LinkedList<String>();

        // Takes the first component, so at least one field must have been added; keyPressed only
        // fires after addComponent.
        Clipboard clipboard = components.get(0).getToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(this);
        DataFlavor df = DataFlavor.stringFlavor;
        try {
            try (BufferedReader reader =
                         new BufferedReader(df.getReaderForText(transferable))) {
                String s;
                while ((s = reader.readLine()) != null) {
                    // Blank and whitespace-only lines are skipped, so "a\n\nb" fills two fields.
                    s = s.trim();
                    if (!s.isEmpty()) {
                        strings.add(s);
                    }
                }
            }
        }
        catch (UnsupportedFlavorException e) {
            Protocol.logBlame(e);
        }
        catch (IOException e) {
            Protocol.logBlame(e);
        }

        return strings;
    }

    /**
     * Replaces the clipboard contents with its trimmed first line.
     *
     * @return the trimmed first line, or an empty string if there is none
     */
    public static String cleanUpClipboard(Component component) {
        Clipboard clipboard = component.getToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(null);
        DataFlavor df = DataFlavor.stringFlavor;
        try {
            try (BufferedReader reader =
                         new BufferedReader(df.getReaderForText(transferable))) {
                // Only the first line is kept; empty clipboard text returns "" and leaves the
                // clipboard as it was.
                String s = reader.readLine();
                if (s != null) {
                    s = s.trim();
                    StringSelection selection = new StringSelection(s);
                    clipboard.setContents(selection, selection);
                    return s;
                }
            }
        }
        catch (UnsupportedFlavorException e) {
            Protocol.logBlame(e);
        }
        catch (IOException e) {
            Protocol.logBlame(e);
        }
        return "";
    }

    /**
     * Leading .* is greedy, so the last frequency on a line wins: "146.520 446.000" gives
     * "446.000", and "1462.5" gives "462.5".
     */
    private static final Pattern FREQ_PATTERN =
            Pattern.compile(".*(\\d{3}\\.\\d+).*");

    private List<String> frequenciesOnly(List<String> contents)
    {
        List<String> strings = new LinkedList<String>();
        for (String content : contents) {
            Matcher matcher = FREQ_PATTERN.matcher(content);
            if (matcher.matches()) {
                strings.add(matcher.group(1));
            }
        }
        return strings;
    }
}
