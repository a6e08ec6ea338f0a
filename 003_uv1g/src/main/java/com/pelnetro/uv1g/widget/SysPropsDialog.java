/*
 * Shows a read-only list of Java runtime, VM, operating system and user properties in a dialog
 * that hides itself on a mouse click. The text is built once during construction, one padded line
 * per property, in a shared buffer, with blank lines between the four groups.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

public class SysPropsDialog extends BaseDialog {

    private static enum Key { DIALOG_TITLE }
    private static final I18N INTL = new I18N(SysPropsDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    
    private String padding = "                    ";
    private String lineSep = System.lineSeparator();
    /**
     * The buffer accumulates across calls, so getProperties must run only once per dialog or the
     * lines repeat.
     */
    private StringBuffer props = new StringBuffer();
    
    private JTextArea text;
    
    public SysPropsDialog(Dialog owner) {
        super(owner, DIALOG_TITLE);
        createComponents();
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner);
    }

    private void createComponents() {
        text = new JTextArea();
        text.setEditable(false);
        text.setMargin(new Insets(0, 5, 5, 5));
        // trim drops the final line separator so the text does not end in an empty line, and caret
        // 0 keeps the view at the top.
        text.setText(getProperties().trim());
        text.setCaretPosition(0);
    }

    private void layoutComponents() {
        stdLayout(text);
    }

    private void addWiring() {
        // Both the dialog field from BaseDialog and the text area get a listener, because a click
        // over the text area goes to the text area rather than its container.
        dialog.addMouseListener(
            new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) { setVisible(false); }
            }
        );      
        text.addMouseListener(
            new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) { setVisible(false); }
            }
        );      
    }

    private String getProperties() {
        property("java.runtime.name");
        property("java.home");
        // java.version is used only as a fallback when java.runtime.version is absent.
        if (!property("java.runtime.version")) 
            property("java.version");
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
        property("user.language");
        property("user.country");
        return props.toString();
    }

   private boolean property(String key) {
        String value = System.getProperty(key);
        
        // A missing property writes no line and returns false to the caller.
        if (value == null) return false;
        
        key += padding;
        // Keys are padded or cut to the 20-character padding width before the tab. For example,
        // java.home gets 11 trailing spaces, while java.runtime.version fills the width exactly.
        key = key.substring(0, padding.length());
        props.append(key);
        props.append('\t');
        props.append(value);
        props.append(lineSep);
        return true;
    }
    
}
