/*
 * Lists belt packs with every row selected at first, so the user can choose which connected packs
 * to write settings to. OK or Cancel closes it. setModelFromView clears the cancel flag, and
 * getSelectedBeltPacks returns the selected rows, keeping only the packs that report a connection.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.BaseDialog;

import java.awt.Frame;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Dialog to select which connected belt packs settings are written to.
 */
public class BeltProgrammerDialog extends BaseDialog {
    private static enum Key {
        DIALOG_TITLE,
        PROMPT_SELECT,
        PROGRAMMER_HEADERS,
    }

    private static final I18N INTL = new I18N(BeltProgrammerDialog.class);
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
    private static final String[] PROGRAMMER_HEADERS = INTL.getSArray(Key.PROGRAMMER_HEADERS);

    private JList<BeltPack> beltPackList;
    private BeltProgrammerRenderer listHeaders = new BeltProgrammerRenderer(PROGRAMMER_HEADERS);
    private BeltProgrammerRenderer listRenderer;
    private JButton okButton = stdOKButton();
    private JButton cancelButton = stdCancelButton();
    /**
     * Stays true unless setModelFromView runs, so closing by any other path reads as canceled.
     */
    private boolean cancel = true;

    /**
     * Constructor.
     *
     * @param owner The owning frame.
     * @param selectables The belt packs savable.
     */
    public BeltProgrammerDialog(Frame owner, BeltPack[] selectables) {
        super(owner, DIALOG_TITLE);

        beltPackList = new JList<BeltPack>(selectables);
        listRenderer = new BeltProgrammerRenderer(PROGRAMMER_HEADERS);
        beltPackList.setCellRenderer(listRenderer);
        beltPackList.setVisibleRowCount(selectables.length);
        beltPackList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Selects every row up front, so the default is to write to all connected packs.
        beltPackList.setSelectionInterval(0, selectables.length - 1);

        stdLayout(createMainBox(), okButton, cancelButton);
        setLocationRelativeTo(owner);

        addWiring();
        okButton.requestFocusInWindow();
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.BELTPROGRAMMERDIALOG);
    }

    /**
     * Check to see if dialog was canceled (not saved).
     *
     * @return True if canceled, false if not.
     */
    public boolean canceled() {
        return cancel;
    }

    /**
     * Get the list of selected belt packs.
     *
     * @return The selected list.
     */
    public List<BeltPack> getSelectedBeltPacks() {
        List<BeltPack> beltPacks = new LinkedList<BeltPack>();
        ListModel<BeltPack> model = beltPackList.getModel();
        BeltPack beltPack;
        // Walks the model in index order, so the result keeps list order. A selected pack that is
        // not connected is left out, so the result can be empty even when rows are selected.
        for (int index = 0; index < model.getSize(); ++index) {
            if (beltPackList.isSelectedIndex(index)) {
                beltPack = model.getElementAt(index);
                if (beltPack.isConnected()) {
                    beltPacks.add(beltPack);
                }
            }
        }
        return beltPacks;
    }

    @Override
    protected void setModelFromView() {
        // Canceling leaves the flag true because only this hook clears it.
        cancel = false;
    }

    private void addWiring() {
        okButton.setDefaultCapable(true);
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        JScrollPane scrollPane = LayoutHelpers.stdScrollPane(beltPackList, listHeaders);
        box.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
        box.add(LayoutHelpers.vertStrut(11));
        box.add(scrollPane);

        return box;
    }
}
