/*
 * Builds the belt-pack configuration tab, with one BeltPackRow per receive module of the standard
 * base station, laid out as three grid tables above a program button and a column of warning
 * indicators. The constructor creates the rows, then the warnings, then the layout, and then wires
 * paste-down, copy-down, id-field focus chaining and popup menus. That order matters because the
 * layout adds the warnings' components, and createWarningsBox points every row's rx overlap
 * warning at one shared indicator. Data goes in and out through setters and getters that loop over
 * the rows by index; setBeltPack, setBeltPacks and setDialogRadios rerun checkConflicts so the
 * indicators match the loaded values.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.widget.Changeable;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.IdLabelText;
import com.pelnetro.uv1g.widget.PasteDownGroup;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BeltConfigPanel {
    /**
     * Keys for the I18N lookup; both strings are resolved once, when the class loads.
     */
    private enum Key {
        TAB_TITLE,
        PROGRAM_BUTTON
    }

    private static final I18N INTL = new I18N(BeltConfigPanel.class);
    private static final String TAB_TITLE = INTL.getString(Key.TAB_TITLE);
    private static final String PROGRAM_BUTTON = INTL.getString(Key.PROGRAM_BUTTON);

    private JPanel panel;
    private JButton programButton = new JButton(PROGRAM_BUTTON);

    /**
     * Every per-row array in this class is sized by this count, so arrays passed to the setters
     * must have at least this many entries or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static final int ROW_COUNT = DeviceType.STD_BASE_STATION.getNumRxModules();
    private BeltPackRow[] beltPackRows = new BeltPackRow[ROW_COUNT];
    /**
     * The first row supplies the header titles, label sets and copy-down labels that every table
     * and group uses; no other row's labels are laid out.
     */
    private BeltPackRow labelsSource;
    /**
     * One warning per row, each comparing only that row's two rx fields; after createWarningsBox
     * they all display through the first warning's component.
     */
    private OverlapWarning[] rxOverlapWarnings;
    private OverlapWarning txOverlapWarning;
    private HarmonicWarning harmonicWarning;
    private ExclusionWarning exclusionWarning;
    private IdLabeWarning idLabeWarning;

    public BeltConfigPanel() {
        panel = new JPanel(new BorderLayout());

        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i] = new BeltPackRow();
        }
        labelsSource = beltPackRows[0];

        // Must run before layoutComponents, because createProgramBox and createWarningsBox call
        // getComponent on these warnings and would hit null fields otherwise.
        createWarnings();
        layoutComponents();
        wirePasteDowns();
        wireCopyDowns();
        wireIdDowns();
        wireScenePopups();
        addWiring();

        panel.setName("_belt_tab");
    }

    /**
     * Row i gets freqs[i], so the array is indexed by row.
     */
    public void setTxFrequencies(int[] freqs) {
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].getTxFrequencyText().setKilohertz(freqs[i]);
        }
    }

    /**
     * Unlike the tx setter, every row gets the same pair: freqs[0] goes into each row's first rx
     * field and freqs[1] into its second, so {a, b} sets all rows to a and b.
     */
    public void setRxFrequencies(int[] freqs) {
        for (int i = 0; i < ROW_COUNT; i++) {
            UHFrequencyText[] rxTexts = beltPackRows[i].getRxFrequencyTexts();
            rxTexts[0].setKilohertz(freqs[0]);
            rxTexts[1].setKilohertz(freqs[1]);
        }
    }

    /**
     * Reads the model through getBeltPacks rather than the text fields, checking every rx setting
     * of every scene of every pack; it returns true at the first illegal frequency and false when
     * none is found, including when there are no scenes.
     */
    public boolean hasBadFrequencies() {
        for (BeltPack beltPack : getBeltPacks()) {
            for (Scene scene : beltPack.getScenes()) {
                for (BeltRxSettings beltRxSetting : scene.getRxSettings()) {
                    if (!UHFrequencyText.isLegal(beltRxSetting.getFrequency())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Flattens the fields for the cross-row warnings: tx fields are indexed by row, while rx
     * fields hold all first-receiver fields followed by all second-receiver fields, so with three
     * rows row 1's second field lands at index 3 + 1 = 4.
     */
    private void createWarnings() {
        rxOverlapWarnings = new OverlapWarning[ROW_COUNT];
        VHFrequencyText[] txFrequencyTexts = new VHFrequencyText[ROW_COUNT];
        UHFrequencyText[] rxFrequencyTexts = new UHFrequencyText[ROW_COUNT * 2];
        for (int i = 0; i < ROW_COUNT; i++) {
            txFrequencyTexts[i] = beltPackRows[i].getTxFrequencyText();
            UHFrequencyText[] rxTexts = beltPackRows[i].getRxFrequencyTexts();
            rxOverlapWarnings[i] = new OverlapWarning(rxTexts);
            rxFrequencyTexts[i] = rxTexts[0];
            rxFrequencyTexts[ROW_COUNT + i] = rxTexts[1];
        }
        txOverlapWarning = new OverlapWarning(txFrequencyTexts);
        // Unlike the per-row overlap checks, the harmonic warning sees every tx and rx field at
        // once, so it can flag conflicts between different rows.
        harmonicWarning = new HarmonicWarning(txFrequencyTexts, rxFrequencyTexts);
        exclusionWarning = new ExclusionWarning();

        // Every rx field is handed the same exclusion indicator component.
        for (UHFrequencyText text : rxFrequencyTexts) {
            text.setWarning(exclusionWarning.getComponent());
        }

        IdLabelText[] idLabelTexts = new IdLabelText[ROW_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            idLabelTexts[i] = beltPackRows[i].getIdLabelText();
        }
        idLabeWarning = new IdLabeWarning(idLabelTexts);
    }

    public void checkConflicts() {
        // force input verification of every frequency field
        for (int i = 0; i < ROW_COUNT; i++) {
            for (UHFrequencyText text : beltPackRows[i].getRxFrequencyTexts()) {
                text.getInputVerifier().shouldYieldFocus(text);
            }
            VHFrequencyText text = beltPackRows[i].getTxFrequencyText();
            text.getInputVerifier().shouldYieldFocus(text);
        }

        // check for mutual conflict
        checkRxOverlaps();
        txOverlapWarning.checkConflicts();
        harmonicWarning.checkConflicts();
        exclusionWarning.checkConflicts();
    }

    /**
     * Each per-row check hides the shared indicator before testing its own row, so the indicator
     * is shown again when any row conflicts.
     */
    private void checkRxOverlaps() {
        boolean overlap = false;
        for (int i = 0; i < ROW_COUNT; i++) {
            rxOverlapWarnings[i].checkConflicts();
            overlap |= rxOverlapWarnings[i].getComponent().isVisible();
        }
        // Without the OR, a conflict found in an early row would be hidden again by a later row's
        // clean check; the first warning's component is the indicator shared by all rows.
        rxOverlapWarnings[0].getComponent().setVisible(overlap);
    }

    public String getTitle() {
        return TAB_TITLE;
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Returns the top-table title at index 4 of the first row, which requires that row to have at
     * least five top titles.
     */
    public JLabel getButtonLabelsLabel() {
        return labelsSource.getTopTitles()[4];
    }

    /**
     * One group per column (tx, first rx, second rx), each holding that column's field from every
     * row in row order; the groups are not stored on the panel.
     */
    private void wirePasteDowns() {
        PasteDownGroup txPasteDownGroup = new PasteDownGroup();
        PasteDownGroup rxOnePasteDownGroup = new PasteDownGroup();
        PasteDownGroup rxTwoPasteDownGroup = new PasteDownGroup();
        for (BeltPackRow beltPackRow : beltPackRows) {
            txPasteDownGroup.addComponent(beltPackRow.getTxFrequencyText());
            UHFrequencyText[] rxFrequencyTexts = beltPackRow.getRxFrequencyTexts();
            rxOnePasteDownGroup.addComponent(rxFrequencyTexts[0]);
            rxTwoPasteDownGroup.addComponent(rxFrequencyTexts[1]);
        }
    }

    /**
     * One CopyDownGroup per copy-down label of the first row; each row's copyDownables[i] joins
     * group i, so every row must return at least as many copy-downables as there are labels.
     */
    private void wireCopyDowns() {
        JLabel[] copyDownLabels = labelsSource.getCopyDownLabels();
        int numGroups = copyDownLabels.length;
        CopyDownGroup[] copyDownGroups = new CopyDownGroup[numGroups];
        for (int i = 0; i < numGroups; i++) {
            copyDownGroups[i] = new CopyDownGroup(copyDownLabels[i]);
        }
        for (BeltPackRow beltPackRow : beltPackRows) {
            JComponent[] copyDownables = beltPackRow.getCopyDownables();
            for (int i = 0; i < numGroups; i++) {
                copyDownGroups[i].addComponent(copyDownables[i]);
            }
        }
    }

    /**
     * Chains the id fields: an action event (Enter) in one row's id field moves focus to the next
     * row's field, and the last row gets no such listener; all id fields also share one paste-down
     * group.
     */
    private void wireIdDowns() {
        PasteDownGroup pasteDownGroup = new PasteDownGroup();
        JTextField prevField = null;
        for (BeltPackRow beltPackRow : beltPackRows) {
            // Captured by the listener added to the previous row's field, so each listener targets
            // the row after the one it is attached to.
            final JTextField thisField = beltPackRow.getIdLabelText();
            if (prevField != null) {
                prevField.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        thisField.requestFocusInWindow();
                    }
                });
            }
            pasteDownGroup.addComponent(thisField);
            prevField = thisField;
        }
    }

    private void wireScenePopups() {
        // Handles both press and release because the popup trigger comes on press on some
        // platforms and on release on others.
        MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                maybeShowScenesPopup(event);
            }
            @Override
            public void mouseReleased(MouseEvent event) {
                maybeShowScenesPopup(event);
            }
        };

        for (BeltPackRow beltPackRow : beltPackRows) {
            beltPackRow.getSceneCombo().addMouseListener(listener);
        }
    }

    /**
     * Row whose scene combo opened the scenes popup, or -1 when no combo matched.
     */
    private int packIndex = -1;

    public int getPackIndex() {
        return packIndex;
    }

    public void clearPackIndex() {
        packIndex = -1;
    }

    /**
     * Clearing first means a trigger from any component other than the rows' scene combos leaves
     * -1; rows are matched by identity against the event source.
     */
    private void maybeShowScenesPopup(MouseEvent event) {
        if (!event.isPopupTrigger()) return;
        clearPackIndex();
        for (int i = 0; i < ROW_COUNT; i++) {
            if (event.getSource() == beltPackRows[i].getSceneCombo()) {
                packIndex = i;
            }
        }
        MenuManager.getScenesPopupMenu().show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Names come from each row's id label field, in row order.
     */
    public String[] getPackNames() {
        String[] packNames = new String[ROW_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            packNames[i] = beltPackRows[i].getIdLabelText().getText();
        }
        return packNames;
    }

    /**
     * index must be within 0 to ROW_COUNT - 1; all conflicts are rechecked, since one pack's
     * frequencies can clash with other rows.
     */
    public void setBeltPack(BeltPack beltPack, int index) {
        beltPackRows[index].setBeltPack(beltPack);
        checkConflicts();
    }

    /**
     * The rows themselves implement StatusListener, so the returned listener updates that row.
     */
    public StatusListener getStatusListener(int index) {
        return beltPackRows[index];
    }

    /**
     * Conflicts are checked once after every row is loaded rather than after each row.
     */
    public void setBeltPacks(BeltPack[] beltPacks) {
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].setBeltPack(beltPacks[i]);
        }
        checkConflicts();
    }

    /**
     * Builds a new array on each call from the rows' current state.
     */
    public BeltPack[] getBeltPacks() {
        BeltPack[] beltPacks = new BeltPack[ROW_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPacks[i] = beltPackRows[i].getBeltPack();
        }
        return beltPacks;
    }

    public void setPasscodeSettings(PasscodeSettings[] passcodeSettings) {
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].setPasscodeSettings(passcodeSettings[i]);
        }
    }

    public PasscodeSettings[] getPasscodeSettings() {
        PasscodeSettings[] passcodeSettings = new PasscodeSettings[ROW_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            passcodeSettings[i] = beltPackRows[i].getPasscodeSettings();
        }
        return passcodeSettings;
    }

    /**
     * Takes one CannedLabel array per row, indexed by row.
     */
    public void setCannedLabels(CannedLabel[][] cannedLabels) {
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].setCannedLabels(cannedLabels[i]);
        }
    }

    public CannedLabel[][] getCannedLabels() {
        CannedLabel[][] cannedLabels = new CannedLabel[ROW_COUNT][];
        for (int i = 0; i < ROW_COUNT; i++) {
            cannedLabels[i] = beltPackRows[i].getCannedLabels();
        }
        return cannedLabels;
    }

    public String[] getBeltIds() {
        String[] beltIds = new String[ROW_COUNT];
        for (int i = 0; i < ROW_COUNT; i++) {
            beltIds[i] = beltPackRows[i].getBeltId();
        }
        return beltIds;
    }

    /**
     * The panel adds no behaviour of its own to the program button; callers supply it here.
     */
    public void addProgramButtonListener(ActionListener listener) {
        programButton.addActionListener(listener);
    }

    /**
     * Both tx and rx fields get the frequency popup, but only rx fields get the focus listener
     * that recomputes the shared rx overlap indicator.
     */
    private void addWiring() {
        MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                maybeShowFreqsPopup(event);
            }
            @Override
            public void mouseReleased(MouseEvent event) {
                maybeShowFreqsPopup(event);
            }
        };
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].getTxFrequencyText().addMouseListener(listener);
        }
        // Runs after the row's own overlap check, which sees only its row.
        FocusAdapter rxOverlapListener = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                // Temporary focus losses, such as switching windows, are skipped; only a permanent
                // loss triggers the recheck.
                if (!event.isTemporary()) {
                    checkRxOverlaps();
                }
            }
        };
        for (int i = 0; i < ROW_COUNT; i++) {
            for (UHFrequencyText frequencyText : beltPackRows[i].getRxFrequencyTexts()) {
                frequencyText.addMouseListener(listener);
                frequencyText.addFocusListener(rxOverlapListener);
            }
        }
    }

    /**
     * Not called from the constructor, so help is registered only when the owner calls this.
     */
    public void wireHelp() {
        OnlineHelp.addComponent(programButton, TopicID.BELTPACKSTAB_PROGRAM);
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].wireHelp();
        }
    }

    private void maybeShowFreqsPopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            MenuManager.getBeltFreqsPopupMenu().show(event.getComponent(), event.getX(), event.getY());
        }
    }

    ///// Layout /////

    private void layoutComponents() {
        // dump old stuff if any
        panel.removeAll();

        // figure out what to draw
        panel.add(LayoutHelpers.vertStrut(13), BorderLayout.NORTH);
        panel.add(LayoutHelpers.vertStrut(11), BorderLayout.SOUTH);
        panel.add(LayoutHelpers.horzStrut(12), BorderLayout.WEST);
        panel.add(LayoutHelpers.horzStrut(11), BorderLayout.EAST);
        // Added without a constraint, so the main box fills the BorderLayout centre inside the
        // struts.
        panel.add(createMainBox());
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        // The program box sits below the scroller, outside the scrolled area.
        box.add(LayoutHelpers.createScroller(createScrolledBox(), panel));
        box.add(LayoutHelpers.vertStrut(5));
        box.add(createProgramBox());
        return box;
    }

    /**
     * Builds tables from the same row components as the tab; since a Swing component has only one
     * parent, adding them here removes them from the tab's tables.
     */
    public Box createDialogBox() {
        return createScrolledBox();
    }

    /**
     * Every row receives the whole rxSettings array but only its own txSettings entry.
     */
    public void setDialogRadios(BeltRxSettings[] rxSettings,
                                BeltTxSettings[] txSettings) {
        for (int i = 0; i < ROW_COUNT; i++) {
            beltPackRows[i].setDialogRadios(rxSettings, txSettings[i]);
        }
        checkConflicts();
    }

    private Box createScrolledBox() {
        Box box = Box.createVerticalBox();
        box.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        box.add(createTopTable());
        box.add(LayoutHelpers.vertStrut(2));
        box.add(createMidTable());
        box.add(LayoutHelpers.vertStrut(2));
        box.add(createBotTable());
        return box;
    }

    /**
     * Titles take grid row 0 and sub-labels row 1; gridy starts at 1 and is incremented before
     * each row, so data rows start at grid row 2. The trailing glue uses the constraints as the
     * last row left them, with weightx 1.0 to absorb extra width.
     */
    private JPanel createTopTable() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        doLabels(panel, labelsSource.getTopTitles(), labelsSource.getTopLabelSets());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 1;
        for (BeltPackRow beltPackRow : beltPackRows) {
            gbc.gridy++;
            beltPackRow.layoutTopComponents(panel, gbc);
        }
        gbc.weightx = 1.0;
        panel.add(LayoutHelpers.horzGlue(), gbc);
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.setName("_belt_panel_top");
        return panel;
    }

    /**
     * Same grid layout as the top table, using the middle titles and row components.
     */
    private JPanel createMidTable() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        doLabels(panel, labelsSource.getMidTitles(), labelsSource.getMidLabelSets());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 1;
        for (BeltPackRow beltPackRow : beltPackRows) {
            gbc.gridy++;
            beltPackRow.layoutMidComponents(panel, gbc);
        }
        gbc.weightx = 1.0;
        panel.add(LayoutHelpers.horzGlue(), gbc);
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.setName("_belt_panel_mid");
        return panel;
    }

    /**
     * Same grid layout as the top table, using the bottom titles and row components.
     */
    private JPanel createBotTable() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        doLabels(panel, labelsSource.getBotTitles(), labelsSource.getBotLabelSets());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 1;
        for (BeltPackRow beltPackRow : beltPackRows) {
            gbc.gridy++;
            beltPackRow.layoutBotComponents(panel, gbc);
        }
        gbc.weightx = 1.0;
        panel.add(LayoutHelpers.horzGlue(), gbc);
        panel.setBorder(BorderFactory.createTitledBorder(""));
        panel.setName("_belt_panel_bot");
        return panel;
    }

    private Box createProgramBox() {
        Box box = Box.createHorizontalBox();
        // The image is looked up relative to this class's package.
        JLabel logoLabel = new JLabel(new ImageIcon(getClass().getResource("rad_logo_small.png")));
        box.add(logoLabel);
        box.add(LayoutHelpers.horzGlue());
        box.add(LayoutHelpers.centerVert(idLabeWarning.getComponent()));
        box.add(LayoutHelpers.horzStrut(11));
        box.add(programButton);
        box.add(LayoutHelpers.horzStrut(11));
        box.add(createWarningsBox());
        box.add(LayoutHelpers.horzGlue());
        // A strut as wide as the logo balances it on the right, so the two glues centre the
        // warning, button and indicator group.
        box.add(LayoutHelpers.horzStrut(logoLabel.getPreferredSize().width));
        // Zero-size filler that takes no space but puts a Changeable covering every row's scene
        // state into the component tree.
        box.add(new ScenesChangeable());
        return box;
    }

    private Box createWarningsBox() {
        Box box = Box.createVerticalBox();
        box.add(LayoutHelpers.vertGlue());

        // Repoints the per-row warnings at the first one's component, so one indicator serves all
        // rows; checkRxOverlaps depends on this sharing.
        JComponent rxOverlapComponent = rxOverlapWarnings[0].getComponent();
        for (int i = 1; i < rxOverlapWarnings.length; i++) {
            rxOverlapWarnings[i].setComponent(rxOverlapComponent);
        }

        // Gives the four stacked indicators the same size.
        LayoutHelpers.matchSize(rxOverlapComponent,
                                txOverlapWarning.getComponent(),
                                harmonicWarning.getComponent(),
                                exclusionWarning.getComponent());

        box.add(rxOverlapWarnings[0].getComponent());
        box.add(txOverlapWarning.getComponent());
        box.add(harmonicWarning.getComponent());
        box.add(exclusionWarning.getComponent());

        box.add(LayoutHelpers.vertGlue());
        return box;
    }

    /**
     * titles and labelSets are parallel arrays; each title goes in grid row 0, spanning as many
     * columns as its label set so it sits over its own labels in row 1.
     */
    private void doLabels(JPanel panel, JLabel[] titles, JLabel[][] labelSets) {
        GridBagConstraints gbcTitle = LayoutHelpers.standardGBC();
        gbcTitle.gridy = 0;
        GridBagConstraints gbcLabel = LayoutHelpers.standardGBC();
        gbcLabel.gridy = 1;

        for (int i = 0; i < titles.length; i++) {
            JLabel title = titles[i];
            JLabel[] labels = labelSets[i];
            gbcTitle.gridwidth = labels.length;
            panel.add(title, gbcTitle);
            for (JLabel label : labels) {
                panel.add(label, gbcLabel);
            }
        }
    }

    /**
     * Tracks unsaved scene changes across all rows for the Changeable interface.
     */
    private class ScenesChangeable extends Box.Filler implements Changeable {
        public ScenesChangeable() {
            super(new Dimension(), new Dimension(), new Dimension());
        }

        public void setUnchanged() {
            for (BeltPackRow beltPackRow : beltPackRows) {
                beltPackRow.setSceneUnchanged();
            }
        }

        /**
         * True as soon as any row reports a changed scene, false when none does.
         */
        public boolean isChanged() {
            for (BeltPackRow beltPackRow : beltPackRows) {
                if (beltPackRow.isSceneChanged()) {
                    return true;
                }
            }
            return false;
        }
    }
}
