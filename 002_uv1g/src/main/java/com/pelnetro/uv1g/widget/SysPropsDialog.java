/*
 * Shows a read-only, click-to-close dialog listing selected Java runtime, virtual machine,
 * operating system and user system properties. During construction the dialog creates its text
 * area, lays it out, wires the mouse listeners and centres itself on the owner, in that order. The
 * text area's contents are built once by getProperties, which calls property for each key. Each
 * present property becomes one aligned line in a shared buffer, and blank lines separate the
 * groups.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

public class SysPropsDialog extends BaseDialog
{
    private enum Key
    {
        DIALOG_TITLE
    }

    private static final I18N INTL = new I18N(SysPropsDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);

    /*
     * Data
     */

    private String padding = "                    ";
    private String lineSep = System.lineSeparator();
    /**
     * Accumulates across calls, so getProperties must run only once or its lines would repeat.
     */
    private StringBuffer props = new StringBuffer();

    /*
     * Widget properties
     */

    private JTextArea text;

    /*
     * Constructor
     */

    public SysPropsDialog(Dialog owner)
    {
        super(owner, DIALOG_TITLE);

        // Must run first, because layoutComponents and addWiring both use the text area created
        // here.
        createComponents();
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner); // center on parent
    }

    /*
     * Private Methods
     */

    private void createComponents()
    {
        text = new JTextArea();
        text.setEditable(false);
        text.setMargin(new Insets(0, 5, 5, 5)); // inset by 5 on each side except the top
        // Trimming removes the line separator that the last property line leaves behind.
        text.setText(getProperties().trim());
        text.setCaretPosition(0); // scroll to top
    }

    private void layoutComponents()
    {
        stdLayout(text);
    }

    private void addWiring()
    {
        // A click on either the dialog or the text area hides the dialog.
        dialog.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                setVisible(false);
            }
        });
        text.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                setVisible(false);
            }
        });
    }

    private String getProperties()
    {
        property("java.runtime.name");
        property("java.home");
        // Falls back to java.version only when java.runtime.version is absent.
        if (!property("java.runtime.version")) property("java.version");
        property("java.vendor");
        props.append(lineSep);
        property("java.vm.name");
        property("java.vm.info");
        property("java.vm.version");
        property("java.vm.vendor");
        props.append(lineSep);
        property("os.name");
        property("os.version");
        property("os.arch");
        props.append(lineSep);
        property("user.name");
        property("user.home");
        property("user.dir");
        property("user.language");
        property("user.country");
        return props.toString();
    }

    private boolean property(String key)
    {
        String value = System.getProperty(key);
        // Absent properties add no line and return false, which the fallback above depends on.
        if (value == null) return false;
        key += padding;
        // Pads the key with spaces and then cuts it to the padding's length, so shorter keys line
        // up before the tab and longer keys are truncated; for example, "os.name" followed by
        // spaces fills the full width.
        key = key.substring(0, padding.length());
        props.append(key);
        props.append('\t');
        props.append(value);
        props.append(lineSep);
        return true;
    }
}
