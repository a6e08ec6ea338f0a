/*
 * Shows a one-column-per-field list of belt packs when a belt pack connects to the base, and lets
 * the user choose whether to read from it, write to it or do nothing. The constructor fills the
 * list, preselects a row, lays out the list above three radio buttons and moves the window. The
 * radio buttons share one ButtonGroup, and each change pushes the chosen action text into the cell
 * renderer, which shows it only on the selected row. Callers read the choice through readFrom,
 * writeTo and getSelected, and setModelFromView stores it as a preference code.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.BaseDialog;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog to allow selective reads/writes of specific belt settings when a belt
 * pack is connected to the base.
 */
public class BeltConnectedDialog extends BaseDialog {
    private static enum Key {
        DIALOG_TITLE,
        PROMPT_SELECT,
        PROMPT_READ_FROM,
        PROMPT_WRITE_TO,
        PROMPT_DO_NOTHING,
        CONNECTED_HEADERS,
        CONNECT_ACTIONS,
        CONNECTED_ACTION,
    }

    private static final I18N INTL = new I18N(BeltConnectedDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
    private static final String PROMPT_READ_FROM = INTL.getString(Key.PROMPT_READ_FROM);
    private static final String PROMPT_WRITE_TO = INTL.getString(Key.PROMPT_WRITE_TO);
    private static final String PROMPT_DO_NOTHING = INTL.getString(Key.PROMPT_DO_NOTHING);
    private static final String[] CONNECTED_HEADERS = INTL.getSArray(Key.CONNECTED_HEADERS);
    /**
     * Localized action texts; actionChanged uses index 0 for read, 1 for write and 2 for do
     * nothing.
     */
    private static final String[] CONNECT_ACTIONS = INTL.getSArray(Key.CONNECT_ACTIONS);
    private static final String CONNECTED_ACTION = INTL.getString(Key.CONNECTED_ACTION);

    private JList<BeltPack> beltPackList;
    /**
     * Built with a null connected id and never used as a cell renderer here, so it keeps the
     * header texts it was built with and serves as the column header row.
     */
    private BeltConnectedRenderer listHeaders = new BeltConnectedRenderer(null);
    private BeltConnectedRenderer listRenderer;
    private JRadioButton readFromButton = new JRadioButton(PROMPT_READ_FROM);
    private JRadioButton writeToButton = new JRadioButton(PROMPT_WRITE_TO);
    private JRadioButton doNothingButton = new JRadioButton(PROMPT_DO_NOTHING);
    private JButton okButton = stdOKButton();

    /**
     * Constructor.
     *
     * @param owner The owning frame.
     * @param connectedId The ID of the belt pack now connected to the base.
     * @param selectables The belt packs savable.
     */
    public BeltConnectedDialog(Frame owner, String connectedId, BeltPack[] selectables) {
        super(owner, DIALOG_TITLE);

        beltPackList = new JList<BeltPack>(selectables);
        listRenderer = new BeltConnectedRenderer(connectedId);
        beltPackList.setCellRenderer(listRenderer);
        // The list asks for one visible row per belt pack, so every entry fits without scrolling.
        beltPackList.setVisibleRowCount(selectables.length);
        beltPackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // default selected is the connected belt pack
        for (BeltPack selected : selectables) {
            // First choice is an entry whose id equals the connected id and that is not itself
            // marked connected.
            if ((! selected.isConnected()) && selected.getId().equals(connectedId)) {
                beltPackList.setSelectedValue(selected, true);
                break;
            }
        }
        // Index -1 means the first pass found nothing. If every entry is connected, nothing is
        // selected and getSelected returns null.
        if (beltPackList.getSelectedIndex() == -1) {
            // default is first non-connected belt pack
            for (BeltPack selected : selectables) {
                if (! selected.isConnected()) {
                    beltPackList.setSelectedValue(selected, true);
                    break;
                }
            }
        }

        stdLayout(createMainBox(), okButton);
        setLocationRelativeTo(owner);
        // cascade stacked dialogs so they do not cover each other exactly
        int dialogCount = owner.getOwnedWindows().length - 1;
        dialogCount %= 6;
        if (dialogCount > 0) {
            int offset = dialogCount * 23;
            Point location = dialog.getLocation();
            location.translate(offset, offset);
            dialog.setLocation(location);
        }

        // Wiring runs after layout so that actionChanged can repaint a list that is already in
        // place.
        addWiring();
        okButton.requestFocusInWindow();
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.BELTCONNECTEDDIALOG);
    }

    /**
     * Check selected action for read-from button.
     *
     * @return True if read from, false if not.
     */
    public boolean readFrom() {
        return readFromButton.isSelected();
    }

    /**
     * Check selected action for write-to button.
     *
     * @return True if write to, false if not.
     */
    public boolean writeTo() {
        return writeToButton.isSelected();
    }

    /**
     * Get the selected index in the list.
     *
     * @return The selected list index.
     */
    public int getSelectedIndex() {
        return beltPackList.getSelectedIndex();
    }

    /**
     * Get the selected belt pack.
     *
     * @return The selected belt pack.
     */
    public BeltPack getSelected() {
        return beltPackList.getSelectedValue();
    }

    @Override
    protected void setModelFromView() {
        // Stores 0, 1 or 2 in the same order as the CONNECT_ACTIONS indices, so the default
        // do-nothing choice saves 2.
        if (readFromButton.isSelected()) {
            PreferenceManager.setBeltConnectedAction(0);
        }
        else if (writeToButton.isSelected()) {
            PreferenceManager.setBeltConnectedAction(1);
        }
        else {
            PreferenceManager.setBeltConnectedAction(2);
        }
    }

    private void addWiring() {
        ButtonGroup group = new ButtonGroup();
        group.add(readFromButton);
        group.add(writeToButton);
        group.add(doNothingButton);
        // "Do nothing" starts selected. The renderer starts with the read action, so the
        // actionChanged call below is needed to bring it into line.
        doNothingButton.setSelected(true);
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                actionChanged();
            }
        };
        readFromButton.addActionListener(listener);
        writeToButton.addActionListener(listener);
        doNothingButton.addActionListener(listener);
        actionChanged();
        okButton.setDefaultCapable(true);
    }

    private void actionChanged() {
        if (readFromButton.isSelected()) {
            listRenderer.setAction(CONNECT_ACTIONS[0]);
        }
        else if (writeToButton.isSelected()) {
            listRenderer.setAction(CONNECT_ACTIONS[1]);
        }
        else {
            listRenderer.setAction(CONNECT_ACTIONS[2]);
        }
        // The renderer reads the action only while painting, so a repaint is needed for the
        // selected row to show the new text.
        beltPackList.repaint();
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        JScrollPane scrollPane = LayoutHelpers.stdScrollPane(beltPackList, listHeaders);
        box.add(scrollPane);

        box.add(LayoutHelpers.vertStrut(11));
        box.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
        box.add(LayoutHelpers.vertStrut(11));
        box.add(LayoutHelpers.leftJustify(readFromButton));
        box.add(LayoutHelpers.leftJustify(writeToButton));
        box.add(LayoutHelpers.leftJustify(doNothingButton));

        return box;
    }
}
