/*
 * Combo box of label strings, led by an empty entry, that keeps a baseline value so it can report
 * whether the selection has changed. Its items start as the default and standard labels. They can
 * be rebuilt from canned labels, and the current choice is kept across the rebuild.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.model.setting.CannedLabel;

import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class BeltLabelCombo extends StandardCombo implements Changeable {
    private static String[] defItems() {
        List<String> items = new LinkedList<>();
        items.add("");
        for (String label : CannedLabel.DEFAULTS) items.add(label);
        for (String label : CannedLabel.STANDARDS) items.add(label);
        return items.toArray(new String[0]);
    }

    private String oldValue = "";

    public BeltLabelCombo() {
        super(defItems());
        setMaximumRowCount(CannedLabel.STANDARDS.length);
    }

    /**
     * Sets the selection and makes it the new baseline, so isChanged is false right afterwards.
     */
    public void setStringValue(String value) {
        setSelectedItem(value);
        oldValue = getStringValue();
    }

    /**
     * Sets the selection without touching the baseline, so a pasted value that differs counts as a
     * change.
     */
    public void pasteStringValue(String value) {
        setSelectedItem(value);
    }

    public String getStringValue() {
        return getSelectedItem().toString();
    }

    public void setUnchanged() {
        oldValue = getStringValue();
    }

    public boolean isChanged() {
        return !getStringValue().equals(oldValue);
    }

    /**
     * Rebuilds the items as the empty entry, then each given label whose text isn't blank, then
     * the standards. It then reselects the old value through setStringValue, which also resets the
     * baseline, so isChanged turns false after a rebuild.
     */
    public void setCannedLabels(CannedLabel[] cannedLabels) {
        String value = getStringValue();
        List<String> items = new LinkedList<>();
        items.add("");
        for (int i = 0; i < cannedLabels.length; i++) {
            String label = cannedLabels[i].getLabel();
            if (!label.trim().isEmpty()) {
                items.add(label);
            }
        }
        for (String label : CannedLabel.STANDARDS) items.add(label);
        setModel(new DefaultComboBoxModel<String>(items.toArray(new String[0])));
        setStringValue(value);
    }
}
