package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BaseStationProgrammer;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/*
 * A dialog class that displays a BaseConfigPanel as a simple dialog.
 *
 */
public class BaseConfigDialog extends BaseDialog {
    
    private static enum Key {
        
        DIALOG_TITLE,
        PROGRAM_BUTTON
    }
    
    private static final I18N INTL = new I18N(BaseConfigDialog.class);
    
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROGRAM_BUTTON = INTL.getString(Key.PROGRAM_BUTTON);    
    
    private BaseConfigPanel baseConfigPanel;
    private JButton programButton;    
    private BaseStation baseStation;    
    private BaseTxSettings[] txSettings;
    private BaseRxSettings[] rxSettings;    
    
    /**
     * The panel is loaded from baseStation, and a Program button replaces OK. The dialog closes as
     * accepted only after programming finishes.
     */
    public BaseConfigDialog(Window owner, BaseStation baseStation, 
        BaseTxSettings[] txSettings, BaseRxSettings[] rxSettings) {
        
        super(owner, DIALOG_TITLE);
        
        baseConfigPanel = new BaseConfigPanel();
        programButton = new JButton(PROGRAM_BUTTON);
        
        this.baseStation = baseStation;
        
        baseConfigPanel.setBaseStation(baseStation);
        baseConfigPanel.setDialogRadios(txSettings, rxSettings);
        
        stdLayout(baseConfigPanel.createDialogBox(), programButton, stdCancelButton());        
        
        setLocationRelativeTo(owner);
     
        programButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                doProgram();
            }
        });
    }
    
    /**
     * After the dialog returns, we can determine what the user has selected.
     * 
     * @return a BaseStation instance with settings from the user
     */
    public BaseStation getBaseStation() {
        
        // Returns the station built from the panel once Program has been pressed, even if that
        // programming never completed; before that, it returns the station passed in.
        return baseStation;
    }    
    
    /**
     * Called after a successful program so that we can close the dialog.
     */
    private void programmingDone() {
        
        // Only a completed program clears cancel, so the caller sees the dialog as accepted in
        // that case alone.
        cancel = false; // programming succeeded
        dialog.setVisible(false);
    }
    
    /**
     * Program the base station with the settings from the panel, reusing the
     * device handler of the original base station.
     */
    private void doProgram() {
        
        // The handler is read before baseStation is replaced, so the panel's instance reuses the
        // original device connection.
        DeviceHandler deviceHandler = baseStation.getDeviceHandler();
        baseStation = baseConfigPanel.getBaseStation();
        baseStation.setDeviceHandler(deviceHandler);
        
        boolean astroBand = PreferenceManager.getAstronomyBandAllowed();
        
        BaseStationProgrammer bsp = new BaseStationProgrammer(baseStation, astroBand) {
            
            @Override
            protected void programComplete() { 
                
                super.programComplete();
                BaseConfigDialog.this.programmingDone();
            }
        };
        bsp.startProgram();      
    }
    
    
}
