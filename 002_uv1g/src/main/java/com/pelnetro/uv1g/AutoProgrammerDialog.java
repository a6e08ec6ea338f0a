package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BeltPackProgrammer;
import com.pelnetro.uv1g.comm.DetachListener;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Window;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.usb.UsbDevice;

/*
 * A class used for automated programming of belt packs. The class waits
 * for a belt pack to attach, and then programs the settings of the next
 * belt pack in the list into it. The progress is displayed in a JList.
 *
 */
public class AutoProgrammerDialog extends BaseDialog
    implements FactoryListener, DetachListener {
    
    private static enum Key {
        
        DIALOG_TITLE,
        PROMPT_SELECT,
        PROGRAMMER_HEADERS,
        ACTION_WRITING,
        STATUS_WRITTEN,
        NOT_CAPABLE, 
        RULE_NAMES, 
        FIRMWARE_NEEDED
    }
    
    private static final I18N INTL = new I18N(AutoProgrammerDialog.class);
    
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
    private static final String[] PROGRAMMER_HEADERS = INTL.getSArray(Key.PROGRAMMER_HEADERS);
    private static final String ACTION_WRITING = INTL.getString(Key.ACTION_WRITING);
    private static final String STATUS_WRITTEN = INTL.getString(Key.STATUS_WRITTEN);
    private static final String NOT_CAPABLE = INTL.getString(Key.NOT_CAPABLE);
    private static final String[] RULE_NAMES = INTL.getSArray(Key.RULE_NAMES);
    private static final String FIRMWARE_NEEDED = INTL.getString(Key.FIRMWARE_NEEDED);
    
    private JList<BeltPack> beltPackList;    
    private AutoProgrammerRenderer listHeaders;
    private AutoProgrammerRenderer listRenderer;
    private BeltPack[] beltPacks;
    /**
     * Index of the list entry to program next; once it reaches beltPacks.length, further attaches
     * and detaches are ignored.
     */
    private int currentIndex;
    
    /**
     * Create an auto programmer dialog that programs each newly attached
     * belt pack with the settings of the next belt pack in the provided list.
     * This dialog listens for device delivery and removal.
     * 
     * @param   owner               Owner of this dialog (can be null)
     * @param   beltPacks           Belt pack database
     */
    public AutoProgrammerDialog(Window owner, BeltPack[] beltPacks) {
        
        super(owner, DIALOG_TITLE);
        
        // The header and the rows use separate renderers, and only listRenderer has its writing
        // state toggled.
        listHeaders = new AutoProgrammerRenderer(PROGRAMMER_HEADERS, ACTION_WRITING, 
            STATUS_WRITTEN);
        listRenderer = new AutoProgrammerRenderer(PROGRAMMER_HEADERS, ACTION_WRITING, 
            STATUS_WRITTEN);
        
        // Initialize the list
        this.beltPacks = beltPacks;
        this.currentIndex = 0;
        for (BeltPack bp : beltPacks) {
            // Every status is cleared so that no row starts out marked as written.
            bp.setConnectedId("");
        }
        this.beltPackList = new JList<>(beltPacks);
        beltPackList.setCellRenderer(listRenderer);
        // One visible row per pack, so the whole list is meant to show at once.
        beltPackList.setVisibleRowCount(beltPacks.length);
        beltPackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        stdLayout(createMainBox(), stdCloseButton());        
        
        setLocationRelativeTo(owner);  
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.AUTOPROGRAMMERDIALOG);
    }  
    
    /**
     * Marks the current belt pack as written once programming completes.
     */
    private void programmingDone() {
        
        BeltPack active = beltPacks[currentIndex];
        active.setConnectedId(STATUS_WRITTEN);
        
        // Clearing the writing flag and repainting shows the new written status for this row.
        listRenderer.setWriting(false);
        beltPackList.repaint();
    }
    
    /**
     * Listener event for a device being detached. If the current belt pack
     * handles the device, its connections are closed and the dialog moves on
     * to the next belt pack in the list.
     * 
     * @param ude       the detached device
     */
    @Override
    public void deviceDetached(UsbDevice ude) {
        
        // Once every list entry has been used, detach events have no effect.
        if (currentIndex < beltPacks.length) {
            
            BeltPack active = beltPacks[currentIndex];
            
            // Only the device assigned to the current entry moves the list on; unplugging any
            // other device leaves currentIndex unchanged.
            if (active.handlesDevice(ude)) {
                
                active.closeConnections();
                beltPackList.removeSelectionInterval(currentIndex, currentIndex);
                ++currentIndex;
            }
        }
    }
    
    /**
     * Called when a belt pack connects. The settings of the current belt pack
     * in the list are programmed into the connected device.
     * 
     * @param connected             belt pack that recently connected
     */
    @Override
    public void takeDelivery(BeltPack connected) {
        
        // Belt packs that are in bootloader mode, or require firmware
        // updates, cannot be programmed.
        if (connected.needsFwUpdate() || connected.inBootloader()) {
            // A rejected pack consumes no list entry; the same entry waits for the next attach.
            Messages.stdErrBox(dialog, FIRMWARE_NEEDED);
            return;              
        }
        
        // The belt pack must support the current frequency rules.
        int rule = PreferenceManager.getFrequencyRules();
        if (!connected.isCapable(rule)) {
            // The rule value is used as an index into RULE_NAMES, so it must be within that
            // array's range.
            String warning = String.format(NOT_CAPABLE, RULE_NAMES[rule]);
            Messages.stdErrBox(dialog, warning);
            return;
        }
        
        // Once the list is exhausted, a pack that passes the checks above is ignored without a
        // message.
        if (currentIndex < beltPacks.length) {
            
            listRenderer.setWriting(true);
            beltPackList.setSelectedIndex(currentIndex);
            
            BeltPack active = beltPacks[currentIndex];
            // The list entry takes the attached device's handler, so its settings are written to
            // that physical pack.
            active.setDeviceHandler(connected.getDeviceHandler());
            
            boolean astroBand = PreferenceManager.getAstronomyBandAllowed();
            
            // The completion hook calls super first and then marks the row; currentIndex advances
            // only when the device detaches.
            BeltPackProgrammer bpp = new BeltPackProgrammer(active, rule, astroBand) {
                @Override
                protected void programComplete() {
                    super.programComplete();
                    AutoProgrammerDialog.this.programmingDone();
                }                             
            };
            bpp.startProgram();
        }
                
    }
    
    /**
     * Base stations are ignored by this dialog.
     * 
     * @param connected      base station that recently connected
     */
    @Override
    public void takeDelivery(BaseStation connected) {
        // Do nothing
    }
    
    /**
     * Requests early delivery of connected devices.
     * 
     * @return true 
     */
    @Override
    public boolean earlyDelivery() {
        
        // Always true, so the dialog asks for early delivery of connected devices.
        return true;
    }    
    
    /**
     * Create the main box.
     * 
     * @return  the main box
     */
    private Box createMainBox() {
        
        Box ret = Box.createVerticalBox();
        
        JScrollPane listPane = LayoutHelpers.stdScrollPane(beltPackList, listHeaders);
        
        ret.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
        ret.add(LayoutHelpers.vertStrut(11));
        ret.add(listPane);
        
        return ret;
    }
}
