/*
 * A dialog for setting up belt packs. A BeltConfigPanel shows the packs with the radio settings,
 * the Load button replaces the packs with ones that modelManager loads, and the Program button
 * hands the shown packs to an AutoProgrammerDialog that modelManager manages. As a
 * FactoryListener, it reacts when a belt pack connects: after checks on firmware and frequency
 * rules, it asks the user through BeltConnectedDialog whether to read the connected pack into a
 * slot or write a slot's settings to it. Base station deliveries are ignored.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BeltPackProgrammer;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The dialog that lets the user configure, load and program the beltpacks.
 */
public class BeltConfigDialog 
extends BaseDialog
implements FactoryListener {
    private static enum Key {
        DIALOG_TITLE,
        LOAD_BUTTON,
        PROGRAM_BUTTON,
        NOT_CAPABLE,
        RULE_NAMES,
        FIRMWARE_NEEDED,
    }
    
    private static final I18N INTL = new I18N(BeltConfigDialog.class);
    private static final String
        DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE),
        LOAD_BUTTON = INTL.getString(Key.LOAD_BUTTON),
        PROGRAM_BUTTON = INTL.getString(Key.PROGRAM_BUTTON),
        NOT_CAPABLE = INTL.getString(Key.NOT_CAPABLE),
        RULE_NAMES[] = INTL.getSArray(Key.RULE_NAMES),
        FIRMWARE_NEEDED = INTL.getString(Key.FIRMWARE_NEEDED);
    
    private BeltConfigPanel beltConfigPanel = new BeltConfigPanel();
    private JButton loadButton = new JButton( LOAD_BUTTON );
    private JButton programButton = new JButton( PROGRAM_BUTTON );
    /**
     * These are kept so that doLoad can apply the same radio settings to newly loaded packs.
     */
    private BeltRxSettings [] rxSettings;
    private BeltTxSettings [] txSettings;
    private ModelManager modelManager;
    
    public BeltConfigDialog( Window parent, BeltPack [] beltPacks, 
            BeltRxSettings [] rxSettings, BeltTxSettings [] txSettings,
            ModelManager modelManager
    ) {
        super( parent, DIALOG_TITLE );
        
        this.rxSettings = rxSettings;
        this.txSettings = txSettings;
        this.modelManager = modelManager;
        beltConfigPanel.setBeltPacks( beltPacks );
        beltConfigPanel.setDialogRadios( rxSettings, txSettings ); 
        stdLayout( beltConfigPanel.createDialogBox(), loadButton,
                programButton, stdCloseButton()
        );
        setLocationRelativeTo( parent );
        
        loadButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) { doLoad(); }
        });
        programButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) { doProgram(); }
        });
    }
    
    public BeltPack [] getBeltPacks() {
        return beltConfigPanel.getBeltPacks();
    }
    
    private void programmingDone() {
        cancel = false;
        dialog.setVisible( false );
    }
    
    /**
     * The packs shown at the moment are passed on as they are, and modelManager takes charge of
     * the new dialog.
     */
    private void doProgram() {
        BeltPack [] beltPacks = beltConfigPanel.getBeltPacks();
        AutoProgrammerDialog autoProgDialog = new AutoProgrammerDialog(
                dialog, beltPacks
        );
        modelManager.manageAutoProgammer( autoProgDialog );
    }
    
    /**
     * A null result from loadBeltPacks leaves the current packs and settings unchanged.
     */
    private void doLoad() {
        BeltPack [] beltPacks = modelManager.loadBeltPacks( dialog );
        if( beltPacks != null ) {
            beltConfigPanel.setBeltPacks( beltPacks );
            beltConfigPanel.setDialogRadios( rxSettings, txSettings );
        }
    }   

    @Override
    public void takeDelivery( BeltPack connected ) {
        // A pack that needs new firmware or is in its bootloader is rejected before any other
        // check.
        if( connected.needsFwUpdate() || connected.inBootloader() ) {
            Messages.stdErrBox( dialog, FIRMWARE_NEEDED );
            return;
        }
        
        // Check the beltpack supports the selected frequency rules.
        int rules = PreferenceManager.getFrequencyRules();
        if( !connected.isCapable( rules ) ) {
            Messages.stdErrBox( dialog, 
                    String.format( NOT_CAPABLE, RULE_NAMES[rules] )
            );
            return;
        }
        
        System.out.println( "takeDelivery(" + connected + ")" );
        BeltPack [] beltPacks = beltConfigPanel.getBeltPacks();
        BeltConnectedDialog bcDialog = new BeltConnectedDialog(
                dialog, connected.getId(), beltPacks
        );
        bcDialog.setVisible( true );

        // The index is read before branching because both paths use it.
        int index = bcDialog.getSelectedIndex();
        // Reading stores the connected pack in the chosen slot; otherwise the slot's pack takes
        // over the connected pack's device handler and the slot's status listener.
        if( bcDialog.readFrom() ) {
            beltConfigPanel.setBeltPack( connected, index );
        } else {
            BeltPack selected = bcDialog.getSelected();
            selected.setDeviceHandler( connected.getDeviceHandler() );
            selected.setStatusListener( beltConfigPanel.getStatusListener( index ) );
            if( bcDialog.writeTo() ) {
                // Programming uses the current frequency rules and the astronomy-band preference.
                boolean astroBand = PreferenceManager.getAstronomyBandAllowed();
                new BeltPackProgrammer( selected, rules, astroBand )
                    .startProgram();
            } else {
                // "choose" was cancelled -- ensure link is not destroyed!
                selected.setConnectedId( connected.getId() );
            }
        }
        // Disposed only after all of its results have been read.
        bcDialog.dispose();
    }

    @Override
    public void takeDelivery( BaseStation connected ) {
        // Do Nothing -- we listen only for belts
    }

    @Override
    public boolean earlyDelivery() { return false; }
}
