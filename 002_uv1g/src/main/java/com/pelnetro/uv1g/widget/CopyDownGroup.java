/*
 * Groups a column of editing widgets so that a value can be copied from one widget into every
 * widget registered after it. Widgets join through addComponent, which also makes this group their
 * key listener; pressing D when isCommanded accepts the event copies from the focused widget. The
 * label constructor instead makes a double-click on the label copy from the first widget. Both
 * paths end in copyDown, which walks the shared list in the order widgets were added.
 */
package com.pelnetro.uv1g.widget;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class CopyDownGroup extends CommandGroup {
    /**
     * Holds the widgets in insertion order, and copyDown relies on that order: for widgets A, B, C
     * with B as source, only C receives B's value and A is left unchanged.
     */
    protected List<JComponent> components = new LinkedList<JComponent>();

    public CopyDownGroup() {
        super();
    }

    /**
     * Removes every mouse listener already on the label, so a double-click runs only the copy
     * below.
     */
    public CopyDownGroup(JLabel label) {
        for (MouseListener listener : label.getMouseListeners()) {
            label.removeMouseListener(listener);
        }
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Copies from the first registered widget, so every other widget in the group
                // receives its value; if no widget has been added, get(0) throws
                // IndexOutOfBoundsException.
                if (event.getClickCount() == 2) copyDown(components.get(0));
            }
        });
    }

    public void addComponent(JComponent component)
    {
        components.add(component);
        // Makes this group receive key events from the widget, which is what lets keyPressed see
        // the copy keystroke.
        component.addKeyListener(this);
    }

    public void keyPressed(KeyEvent event)
    {
        if (isCommanded(event, KeyEvent.VK_D)) copyDown(event.getSource());
    }

    public void copyDown(Object source)
    {
        boolean copy = false;
        // The copy flag turns on only after the source is passed, so earlier widgets and the
        // source itself are never written to; a source that is not in the list copies nothing.
        for (JComponent component : components) {
            if (copy) {
                // The source is read through the same type as the target, and a target of any type
                // not listed below raises IllegalArgumentException.
                if (component instanceof ByteIndexCombo)
                    ((ByteIndexCombo) component).pasteByteValue(((ByteIndexCombo) source).getByteValue());
                else if (component instanceof ByteValueCombo)
                    ((ByteValueCombo) component).pasteByteValue(((ByteValueCombo) source).getByteValue());
                else if (component instanceof BeltLabelCombo)
                    ((BeltLabelCombo) component).pasteStringValue(((BeltLabelCombo) source).getStringValue());
                else if (component instanceof ByteCheckBox)
                    ((ByteCheckBox) component).pasteByteValue(((ByteCheckBox) source).getByteValue());
                else if (component instanceof FrequencyText) {
                    ((FrequencyText) component).pasteKilohertz(((FrequencyText) source).getKilohertz());
                    // Focus moves through each frequency target as it is pasted and is returned to
                    // the source at the end.
                    component.requestFocusInWindow();
                }
                else if (component instanceof LabelText)
                    ((LabelText) component).pasteStringValue(((LabelText) source).getStringValue());
                else if (component instanceof JCheckBox)
                    ((JCheckBox) component).setSelected(((JCheckBox) source).isSelected());
                else throw new IllegalArgumentException("Unknown class "+component.getClass());
            }
            if (component == source) {
                copy = true; // next components will get a copy
            }
        }
        // Focus goes back to the source only when it was found in the list and is a frequency
        // field.
        if (copy && source instanceof FrequencyText) {
            ((FrequencyText) source).requestFocusInWindow();
        }
    }
}
