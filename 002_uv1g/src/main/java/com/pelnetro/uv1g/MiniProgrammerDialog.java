/*
 * Programs registered belt packs one after another, each time a factory delivers a connected belt
 * pack. A delivered pack is refused with an error box if it needs firmware, sits in its bootloader
 * or can't serve the preferred frequency rules. Otherwise its device handler is given to the pack
 * at currentIndex, and a BeltMiniProgrammer writes the settings. Its completion calls
 * programmingDone to mark that row written. currentIndex advances only when deviceDetached sees
 * that pack's device unplugged, so each pack goes through delivery, completion and detach in that
 * order.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BeltMiniProgrammer;
import com.pelnetro.uv1g.comm.DetachListener;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Window;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.usb.UsbDevice;

/**
 * Dialog for device auto-programming.
 */
public class MiniProgrammerDialog extends BaseDialog
        implements FactoryListener, DetachListener {
    private static final I18N INTL = new I18N(AutoProgrammerDialog.class);

    //Enum required for I18N.
    private enum Key {
        DIALOG_TITLE,
        PROMPT_SELECT,
        PROGRAMMER_HEADERS,
        ACTION_WRITING,
        STATUS_WRITTEN,
        NOT_CAPABLE,
        RULE_NAMES,
        FIRMWARE_NEEDED
    }

    private static final String DIALOG_TITLE =
            INTL.getString(Key.DIALOG_TITLE);

    private static final String PROMPT_SELECT =
            INTL.getString(Key.PROMPT_SELECT);

    private static final String[] PROGRAMMER_HEADERS =
            INTL.getSArray(Key.PROGRAMMER_HEADERS);

    private static final String ACTION_WRITING =
            INTL.getString(Key.ACTION_WRITING);

    private static final String STATUS_WRITTEN =
            INTL.getString(Key.STATUS_WRITTEN);

    private static final String NOT_CAPABLE =
            INTL.getString(Key.NOT_CAPABLE);

    private static final String[] RULE_NAMES =
            INTL.getSArray(Key.RULE_NAMES);

    private static final String FIRMWARE_NEEDED =
            INTL.getString(Key.FIRMWARE_NEEDED);

    private JList<BeltPack> beltPackList;
    /**
     * A separate renderer instance serves as the scroll pane's header, so setWriting calls on
     * listRenderer never change the header.
     */
    private AutoProgrammerRenderer listHeaders = new AutoProgrammerRenderer(
            PROGRAMMER_HEADERS,
            ACTION_WRITING,
            STATUS_WRITTEN);

    private AutoProgrammerRenderer listRenderer = new AutoProgrammerRenderer(
            PROGRAMMER_HEADERS,
            ACTION_WRITING,
            STATUS_WRITTEN);

    private BeltPack[] beltPacks;
    private BeltRxSettings[] rxSettings;
    private BeltTxSettings[] txSettings;

    /**
     * Slot of the pack to program next, running from 0 up to beltPacks.length; at length,
     * deliveries still pass the checks but program nothing. With three packs it reaches 3 after
     * the third matching detach.
     */
    private int currentIndex = 0;

    /**
     * Creates a new MiniProgrammerDialog.
     * @param owner Window hosting this dialog.
     * @param beltPacks belt packs currently registered with the system.
     * @param rxSettings RX settings for corresponding belt packs.
     * @param txSettings TX settings for corresponding belt packs.
     */
    public MiniProgrammerDialog(Window owner,
                                BeltPack[] beltPacks,
                                BeltRxSettings[] rxSettings,
                                BeltTxSettings[] txSettings) {
        super(owner, DIALOG_TITLE);
        this.beltPacks = beltPacks;
        this.rxSettings = rxSettings;
        this.txSettings = txSettings;

        //Zero-out connection IDs
        for(BeltPack beltPack : beltPacks) {
            // Clears every pack's connected id, so only packs finished in this dialog carry the
            // written status text that programmingDone puts there.
            beltPack.setConnectedId("");
        }

        beltPackList = new JList<BeltPack>(beltPacks);
        beltPackList.setCellRenderer(listRenderer);
        // Sizes the list to show every pack at once without scrolling.
        beltPackList.setVisibleRowCount(beltPacks.length);
        beltPackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        stdLayout(createMainBox(), stdCloseButton());

        setLocationRelativeTo(owner);
    }

    /**
     * Marks the current pack as written and updates the display.
     */
    private void programmingDone() {
        // Mark this one off.
        BeltPack currentPack = beltPacks[currentIndex];
        // The connected id doubles as the row's status text here.
        currentPack.setConnectedId(STATUS_WRITTEN);

        //Update display and ready for next one.
        listRenderer.setWriting(false);
        // Called from the programmer's completion hook; currentIndex is left alone and only moves
        // when the detach arrives.
        beltPackList.repaint();
    }

    /**
     * Hook device detach events that may pertain to us.
     * @param device device just detached.
     */
    @Override
    public void deviceDetached(UsbDevice device) {
        System.out.println("MiniProgrammerDialog.deviceDetached");
        //Only worry if it's the pack we're interested in.
        if (currentIndex < beltPacks.length) {
            BeltPack currentPack = beltPacks[currentIndex];
            if (currentPack.handlesDevice(device)) {
                //Free up connections and such.
                currentPack.closeConnections();

                // Deselects the finished row and moves on; detaching any other device leaves the
                // index unchanged.
                beltPackList.removeSelectionInterval(currentIndex, currentIndex);
                currentIndex++;
            }
        }
    }

    @Override
    public void takeDelivery(BeltPack connected) {
        //hook factory events that may pertain to us.
        if (connected.needsFwUpdate() || connected.inBootloader()) {
            Messages.stdErrBox(dialog, FIRMWARE_NEEDED);
            return;
        }

        // The rules value also indexes RULE_NAMES for the refusal message, so it must lie within
        // that array.
        int rules = PreferenceManager.getFrequencyRules();
        if(!connected.isCapable(rules)) {
            Messages.stdErrBox(dialog, String.format(NOT_CAPABLE,
                    RULE_NAMES[rules]));
            return;
        }

        if(currentIndex < beltPacks.length) {
            //Visual feedback
            listRenderer.setWriting(true);
            beltPackList.setSelectedIndex(currentIndex);

            //Set up to program.
            BeltPack currentPack = beltPacks[currentIndex];
            BeltTxSettings currentTx = txSettings[currentIndex];
            // The delivered pack only supplies the live device link. The registered pack at
            // currentIndex keeps its identity and receives the settings: every RX setting, but
            // only this slot's TX setting.
            currentPack.setDeviceHandler(connected.getDeviceHandler());
            boolean astroBand =
                    PreferenceManager.getAstronomyBandAllowed();
            new BeltMiniProgrammer(currentPack, rules, astroBand,
                    rxSettings, currentTx) {
                // The programmer is subclassed so that completion first runs the base handling and
                // then marks this row written.
                @Override
                protected void programComplete() {
                    super.programComplete();
                    MiniProgrammerDialog.this.programmingDone();
                }
            }.startProgram();
        }
    }

    @Override
    public void takeDelivery(BaseStation connected) {
        //We don't care: ignore.
    }

    @Override
    public boolean earlyDelivery() {
        //High priority.
        return true;
    }

    private Box createMainBox() {
        Box box = Box.createVerticalBox();
        JScrollPane scrollPane =
                LayoutHelpers.stdScrollPane(beltPackList, listHeaders);

        // The prompt sits above a scroll pane holding the list, with listHeaders as the pane's
        // header.
        box.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
        box.add(LayoutHelpers.vertStrut(11));
        box.add(scrollPane);

        return box;
    }
}
