package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.widget.ArrowIcon;
import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.ButtonLabelText;
import com.pelnetro.uv1g.widget.ChangeUtilities;
import com.pelnetro.uv1g.widget.CopyRightGroup;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog to allow using single or multiple canned labels.
 */
public class CannedLabelsDialog extends BaseDialog {
    private static enum Key {
        DIALOG_TITLE,
        COMMON_LABEL,
    }

    /**
     * Rows per belt. It fits in a byte, which the byte loop indices and the CannedLabel index rely
     * on.
     */
    private static final int NUM_LABELS = 34;
    /**
     * Column count, taken from the standard base station's receiver module count. Both arrays
     * passed in must have at least this many belts.
     */
    private static final int NUM_BELTS = DeviceType.STD_BASE_STATION.getNumRxModules();
    private static final I18N INTL = new I18N(CannedLabelsDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String COMMON_LABEL = INTL.getString(Key.COMMON_LABEL);

    private JLabel[] columnLabels = new JLabel[NUM_BELTS];
    private JLabel commonLabel = new JLabel(COMMON_LABEL);
    private JLabel copyAllLabel = new JLabel(new ArrowIcon(3));
    /**
     * Indexed [belt][row], like the cannedLabels array.
     */
    private ButtonLabelText[][] labelTexts = new ButtonLabelText[NUM_BELTS][NUM_LABELS];
    private ButtonLabelText[] commonTexts = new ButtonLabelText[NUM_LABELS];
    private JLabel[] copyRtLabels = new JLabel[NUM_LABELS];
    private CopyRightGroup[] copyGroups = new CopyRightGroup[NUM_LABELS];
    private boolean cancel = true;
    private CannedLabel[][] cannedLabels;
    private String[] beltIds;

    /**
     * Constructor.
     *
     * @param owner The owning frame.
     */
    public CannedLabelsDialog(Frame owner, CannedLabel[][] cannedLabels, String[] beltIds) {
        super(owner, DIALOG_TITLE);
        this.cannedLabels = cannedLabels;
        this.beltIds = beltIds;
        createComponents();
        // Common labels need commonTexts to exist, so this call must follow createComponents.
        // Groups and listeners need the arrow labels, so addWiring also comes after.
        initCommonLabels();
        layoutComponents();
        addWiring();
        setLocationRelativeTo(owner);
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.CANNEDLABELSDIALOG);
        // Runs last, once every field holds its initial text.
        ChangeUtilities.setUnchanged(dialog);
    }

    /**
     * Method to get canceled.
     *
     * @return True if canceled, false if not.
     */
    public boolean canceled() {
        return cancel;
    }

    /**
     * Method to get changed status.
     *
     * @return True if changed, false if not.
     */
    public boolean isChanged() {
        return ChangeUtilities.isChanged(dialog);
    }

    /**
     * Method to get the list of canned labels in public format from the
     * private dialog format.
     *
     * @return The updated array of canned labels.
     */
    public CannedLabel[][] getCannedLabels() {
        // Overwrites each entry of the caller's array in place with a new CannedLabel built from
        // the edited text, and returns that same array.
        for (int belt = 0; belt < NUM_BELTS; ++belt) {
            for (byte inx = 0; inx < NUM_LABELS; ++inx) {
                cannedLabels[belt][inx] = new CannedLabel(inx, labelTexts[belt][inx].getText());
            }
        }
        return cannedLabels;
    }

    @Override
    protected void setModelFromView() {
        cancel = false;
    }

    private void addWiring() {
        byte byteIdx;
        for (byteIdx = 0; byteIdx < NUM_LABELS; ++byteIdx) {
            // One group per row. It holds the row's arrow, its common field and every belt's field
            // for that row.
            CopyRightGroup group = new CopyRightGroup(copyRtLabels[byteIdx]);
            group.addComponent(commonTexts[byteIdx]);
            for (int beltIdx = 0; beltIdx < NUM_BELTS; ++beltIdx) {
                group.addComponent(labelTexts[beltIdx][byteIdx]);
            }
            copyGroups[byteIdx] = group;
            // A separate method, so each listener captures its own row index instead of the shared
            // loop variable.
            addSingleClickListener(byteIdx);
        }
        // The header arrow does the same as clicking every row arrow in order, from row 0 to 33.
        copyAllLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                for (byte inx = 0; inx < NUM_LABELS; ++inx) {
                    copyGroups[inx].copyDown(commonTexts[inx]);
                }
            }
        });

    }

    /**
     * Function used to give each arrow its own index.
     *
     * @param index Index of the arrow.
     */
    private void addSingleClickListener(final int index) {
        copyRtLabels[index].addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                copyGroups[index].copyDown(commonTexts[index]);
            }
        });
    }

    private void createComponents() {
        for (int beltIdx = 0; beltIdx < NUM_BELTS; ++beltIdx) {
            for (byte byteIdx = 0; byteIdx < NUM_LABELS; ++byteIdx) {
                labelTexts[beltIdx][byteIdx] = new ButtonLabelText();
                labelTexts[beltIdx][byteIdx].setText(cannedLabels[beltIdx][byteIdx].getLabel());
            }
        }
        for (byte byteIdx = 0; byteIdx < NUM_LABELS; ++byteIdx) {
            commonTexts[byteIdx] = new ButtonLabelText();
            copyRtLabels[byteIdx] = new JLabel(new ArrowIcon(3));
        }
        for (int beltIdx = 0; beltIdx < NUM_BELTS; ++beltIdx) {
            // The two leading spaces indent each belt header.
            columnLabels[beltIdx] = new JLabel("  " + beltIds[beltIdx]);
        }
    }

    private void initCommonLabels() {
        List<StringCount> stringCounts = new LinkedList<StringCount>();
        for (int beltIdx = 0; beltIdx < NUM_BELTS; ++beltIdx) {
            for (byte byteIdx = 0; byteIdx < NUM_LABELS; ++byteIdx) {
                String label = cannedLabels[beltIdx][byteIdx].getLabel();
                // Empty labels are not counted, so they never become common labels. The label must
                // not be null.
                if (! label.isEmpty()) {
                    boolean found = false;
                    for (StringCount stringCount : stringCounts) {
                        // matches also increments the count on a hit. For example, "Tech" on three
                        // belts ends with a count of 3, and "Cam" on one belt ends with 1.
                        if (stringCount.matches(label)) {
                            found = true;
                            break;
                        }
                    }
                    if (! found) {
                        stringCounts.add(new StringCount(label));
                    }
                }
            }
        }
        // most frequently used labels first
        Collections.sort(stringCounts);
        // Caps the list at 34, so if there are more distinct labels, the least frequent ones are
        // dropped.
        int numCommons = Math.min(stringCounts.size(), NUM_LABELS);
        for (byte byteIdx = 0; byteIdx < numCommons; ++byteIdx) {
            commonTexts[byteIdx].setText(stringCounts.get(byteIdx).text);
        }
    }

    private void layoutComponents() {
        JScrollPane scrollPane = new JScrollPane(createMainBox(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(dialog.getBackground());
        stdLayout(scrollPane, stdOKButton(), stdCancelButton());
        dialog.setSize(dialog.getSize().width, dialog.getSize().width);
    }

    private JPanel createMainBox() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // gridx is left as RELATIVE, so each add goes in the next cell of the current row.
        gbc.insets = new Insets(0, 5, 5, 5);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;

        // Header row 0 holds the common label, the copy-all arrow, then one label per belt.
        panel.add(commonLabel, gbc);
        panel.add(copyAllLabel, gbc);
        for (JLabel label : columnLabels) {
            panel.add(label, gbc);
        }

        // After the header, rows get a 1-pixel bottom gap instead of 5. GridBagLayout copies the
        // constraints on each add, so earlier cells keep their insets.
        gbc.insets.bottom = 1;
        for (byte byteIdx = 0; byteIdx < NUM_LABELS; ++byteIdx) {
            ++gbc.gridy;
            panel.add(commonTexts[byteIdx], gbc);
            panel.add(copyRtLabels[byteIdx], gbc);
            for (int beltIdx = 0; beltIdx < NUM_BELTS; ++beltIdx) {
            panel.add(labelTexts[beltIdx][byteIdx], gbc);
            }
        }
        return panel;
    }

    /**
     * Counts the occurrences of one distinct label text and orders the more frequent texts first.
     */
    private class StringCount implements Comparable<StringCount> {
        public int count = 1;
        public String text;

        public StringCount(String text) {
            this.text = text;
        }

        public boolean matches(String text) {
            boolean match = this.text.equals(text);
            if (match) {
                ++count;
            }
            return match;
        }

        @Override
        public int compareTo(StringCount other) {
            // A negative result means this instance has the higher count, so it sorts earlier.
            // Counts stay small, so the subtraction cannot overflow.
            return other.count - count;
        }
    }
}
