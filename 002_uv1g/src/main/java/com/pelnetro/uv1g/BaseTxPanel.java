/*
 * Builds a Swing panel with two rows of base transmitter controls (frequency text, power combo,
 * enabled check box and status LED) and keeps each power combo within the limit that the current
 * power-limit rules give for that row's frequency. Settings come in through setBaseTxSettings and
 * go out through getBaseTxSettings, and both pass through checkPowerLevels, which also runs when a
 * frequency or power field loses focus for good. The limit rules are static, so setFrequencyRules
 * affects every instance, while the antenna position is pushed into PowerLimits by
 * setAntennaPosition and reset to 1 by setOffline.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.PowerLimits;
import com.pelnetro.uv1g.model.setting.BaseLocks;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.CopyDownGroup;
import com.pelnetro.uv1g.widget.Messages;
import com.pelnetro.uv1g.widget.PasteDownGroup;
import com.pelnetro.uv1g.widget.StatusLED;
import com.pelnetro.uv1g.widget.UHFrequencyText;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The base station transmitter settings panel.
 */
public class BaseTxPanel {
    private static enum Key {
        PANEL_TITLE,
        COLUMN_HEADERS,
        BASE_POWER_NAMES,
        ANTENNA_POSITIONS,
        POWER_LIMIT_MSG_614,
        POWER_LIMIT_MSG_ANT,
    }
    
    private static final I18N INTL = new I18N(BaseTxPanel.class);
    private static final String
        PANEL_TITLE = INTL.getString(Key.PANEL_TITLE),
        COLUMN_HEADERS[] = INTL.getSArray(Key.COLUMN_HEADERS),
        BASE_POWER_NAMES[] = INTL.getSArray(Key.BASE_POWER_NAMES),
        ANTENNA_POSITIONS[] = INTL.getSArray(Key.ANTENNA_POSITIONS),
        POWER_LIMIT_MSG_614 = INTL.getString(Key.POWER_LIMIT_MSG_614),
        POWER_LIMIT_MSG_ANT = INTL.getString(Key.POWER_LIMIT_MSG_ANT);
        
    /**
     * Shared by every instance; it starts with the NA limits and is changed only by
     * setFrequencyRules.
     */
    private static PowerLimits powerLimits = PowerLimits.POWER_LIMITS_NA;
    
    /**
     * Rules 0 selects the NA limits and 1 the EU limits, and any other value leaves the current
     * limits in place; open panels are not rechecked here, so the new limits take effect on their
     * next checkPowerLevels call.
     */
    public static void setFrequencyRules( int rules ) {
        switch ( rules ) {
            case 0:
                powerLimits = PowerLimits.POWER_LIMITS_NA;
                break;
            case 1:
                powerLimits = PowerLimits.POWER_LIMITS_EU;
                break;
        }
    }
    
    private JPanel panel = new JPanel( new GridBagLayout() );
    private UHFrequencyText [] frequencyTexts = new UHFrequencyText[2];
    private ByteIndexCombo [] powerCombos = new ByteIndexCombo[2];
    private ByteCheckBox [] enabledChecks = new ByteCheckBox[2];
    private StatusLED [] statusLEDs = new StatusLED[2];
    /**
     * Row 0 of the layout holds all of these labels, and addWiring uses the third and fourth as
     * copy-down targets, so COLUMN_HEADERS needs at least four entries.
     */
    private JLabel [] columnLabels = new JLabel[ COLUMN_HEADERS.length ];
    /**
     * Starts with the text for position 1, which matches the position setOffline restores, and
     * stays hidden until setAntennaPosition is called.
     */
    private JLabel antennasLabel = new JLabel( ANTENNA_POSITIONS[1] );
    
    /**
     * The order matters because layout and wiring use the array elements that createComponents
     * fills.
     */
    public BaseTxPanel() {
        createComponents();
        layoutComponents();
        addWiring();
    }
    
    UHFrequencyText[] getFrequencyTexts() { return frequencyTexts; }
    
    /**
     * txSettings needs at least two entries: index 0 fills row 1 and index 1 fills row 2, and
     * power values that exceed the limits are then lowered by the check below.
     */
    public void setBaseTxSettings( BaseTxSettings [] txSettings ) {
        for( byte i=0; i<2; ++i ) {
            frequencyTexts[i].setKilohertz( txSettings[i].getFrequency() );
            enabledChecks[i].setSelected( txSettings[i].getEnabled() );
            powerCombos[i].setByteValue( txSettings[i].getPower() );
        }
        // Check the base power levels against the frequencies and power
        // limit rules, and adjust as required (warning only if showing).
        checkPowerLevels( true );
    }
    
    /**
     * Clamping runs first so that no returned power exceeds the limit for its frequency; each
     * setting is numbered indexTx plus its row, so indexTx 3 gives indices 3 and 4.
     */
    public BaseTxSettings[] getBaseTxSettings( byte indexTx ) {
        // Check the base power levels against the frequencies and power
        // limit rules, and adjust as required (no warning).
        checkPowerLevels( false );
        BaseTxSettings [] txSettings = new BaseTxSettings[2];
        for( byte i=0; i<2; ++i ) {
            txSettings[i] = new BaseTxSettings( (byte) (indexTx + i), 
                    frequencyTexts[i].getKilohertz(), enabledChecks[i].isSelected(),
                    powerCombos[i].getByteValue()
            );
        }
        return txSettings;
    }
    
    public void setBaseLocks( BaseLocks baseLocks ) {
        statusLEDs[0].setStatus( baseLocks.getTx1Locked(), baseLocks.getTx1Enabled() );
        statusLEDs[1].setStatus( baseLocks.getTx2Locked(), baseLocks.getTx2Enabled() );
    }
    
    /**
     * The position indexes ANTENNA_POSITIONS directly, so it must lie within that array; power
     * levels are not rechecked here.
     */
    public void setAntennaPosition( byte position ) {
        PowerLimits.setAntennaPosition( position );
        antennasLabel.setText( ANTENNA_POSITIONS[position] );
        antennasLabel.setVisible( true );
    }
    
    /**
     * Hides the antenna label and restores position 1, then clamps the power levels again without
     * a warning.
     */
    public void setOffline() {
        statusLEDs[0].setOffline();
        statusLEDs[1].setOffline();
        antennasLabel.setVisible( false );
        // Reset the antenna position and recheck the power levels.
        PowerLimits.setAntennaPosition( (byte) 1 );
        checkPowerLevels( false );
    }
    
    public JPanel getPanel() { return panel; }
    
    // Cut/paste/copy for frequencies, copy for power/enabled combos.
    private void addWiring() {
        PasteDownGroup frequencyTextsGroup = new PasteDownGroup();
        // The power and enabled groups are tied to the third and fourth column headers.
        CopyDownGroup powerCombosGroup = new CopyDownGroup( columnLabels[2] );
        CopyDownGroup enabledChecksGroup = new CopyDownGroup( columnLabels[3] );
        for( int i=0; i<2; ++i ) {
            frequencyTextsGroup.addComponent( frequencyTexts[i] );
            powerCombosGroup.addComponent( powerCombos[i] );
            enabledChecksGroup.addComponent( enabledChecks[i] );
        }
        // Don't wire the status LEDs.
        wireFreqPopups();
        wirePowerChecks();
    }
    
    /**
     * The constructor does not call this, so help topics are registered only when the owner calls
     * it.
     */
    public void wireHelp() {
        for( int i=0; i<2; ++i ) {
            OnlineHelp.addComponent( frequencyTexts[i],
                    TopicID.BASESTATIONTAB_TRANSMITTERS );
            OnlineHelp.addComponent( powerCombos[i],
                    TopicID.BASESTATIONTAB_TRANSMITTERS );
            OnlineHelp.addComponent( enabledChecks[i],
                    TopicID.BASESTATIONTAB_TRANSMITTERS );
        }
    }
    
    /**
     * For each row, maxPower comes from the current limits for that row's frequency, and a higher
     * power is lowered to it. For example, a maxPower of 2 leaves a list of three names. A warning
     * box appears only when showWarning is true and the combo is showing.
     */
    public void checkPowerLevels( boolean showWarning ) {
        int maxPower, newLength;
        // Check base power combos against frequency rules
        for( int i=0; i<2; ++i ) {
            maxPower = powerLimits.getMaxPower( frequencyTexts[i].getKilohertz() );
            if (powerCombos[i].getByteValue() > maxPower) {
                powerCombos[i].setByteValue( (byte) maxPower );
                if( powerCombos[i].isShowing() && showWarning ) {
                    // A limit of 0 selects POWER_LIMIT_MSG_614, and any other limit selects
                    // POWER_LIMIT_MSG_ANT.
                    Messages.stdInfoBox( powerCombos[i],
                            (maxPower == 0)? POWER_LIMIT_MSG_614
                                    : POWER_LIMIT_MSG_ANT
                    );
                    powerCombos[i].requestFocusInWindow();
                    // Clearing the flag means one call shows no more than one box, even when both
                    // rows are lowered.
                    showWarning = false;
                }
            }
            newLength = maxPower + 1;
            // Rebuilding the items may move the selection, so the value is saved and put back; it
            // is already at most maxPower, so it fits in the new list of maxPower + 1 names. When
            // the limit rises, the removed names come back.
            if( newLength != powerCombos[i].getItemCount() ) {
                byte value = powerCombos[i].getByteValue();
                powerCombos[i].setItems( Arrays.copyOf( BASE_POWER_NAMES, newLength ) );
                powerCombos[i].setByteValue( value );
            }
        }
    }
    
    private void wireFreqPopups() {
        // Both press and release are checked because the event that triggers a popup varies by
        // platform.
        MouseAdapter l = new MouseAdapter() {
            public void mousePressed( MouseEvent e ) { maybeShowPopup( e ); }
            public void mouseReleased( MouseEvent e ) { maybeShowPopup( e ); }
        };
        for( UHFrequencyText fText : frequencyTexts ) {
            fText.addMouseListener( l );
        }
    }
    
    private void wirePowerChecks() {
        // One listener serves both rows' frequency and power fields, and every call checks both
        // rows.
        FocusAdapter l = new FocusAdapter() {
            public void focusLost( FocusEvent e ) {
                // Ignore temporary focus loss, e.g. from showing popups.
                if( !e.isTemporary() ) checkPowerLevels( true );
            }
        };
        for( int i=0; i<2; ++i ) {
            frequencyTexts[i].addFocusListener( l );
            powerCombos[i].addFocusListener( l );
        }
    }
    
    private void maybeShowPopup( MouseEvent e ) {
        if( e.isPopupTrigger() ) {
            MenuManager.getBaseFreqsPopupMenu().show(
                    e.getComponent(), e.getX(), e.getY()
            );
        }
    }
    
    private void createComponents() {
        for( int i=0; i<2; ++i ) {
            frequencyTexts[i] = new UHFrequencyText();
            powerCombos[i] = new ByteIndexCombo( BASE_POWER_NAMES );
            enabledChecks[i] = new ByteCheckBox();
            statusLEDs[i] = new StatusLED();
            // The combo's width is set from the last power name, so it does not change when
            // setItems shortens the list.
            powerCombos[i].setPrototypeDisplayValue(
                    BASE_POWER_NAMES[BASE_POWER_NAMES.length-1]
            );
        }
        
        for( int i=0; i < COLUMN_HEADERS.length; ++i ) {
            columnLabels[i] = new JLabel( COLUMN_HEADERS[i] );
        }
        // Kept hidden until an antenna position is known.
        antennasLabel.setVisible( false );
    }
    
    private void layoutComponents() {
        panel.setBorder( LayoutHelpers.createTitledBorder( PANEL_TITLE ) );
        panel.setName( "_base_tx_panel" );
        panel.setOpaque( false );
        
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 0;
        for( JLabel label : columnLabels ) panel.add( label, gbc );
        for( int i=0; i<2; ++i ) {
            gbc.gridy++;
            // The row-number label comes first, so every row lines up under the headers.
            panel.add( new JLabel( String.valueOf( i+1 ), JLabel.CENTER ), gbc );
            panel.add( frequencyTexts[i], gbc );
            panel.add( powerCombos[i], gbc );
            panel.add( enabledChecks[i], gbc );
            panel.add( statusLEDs[i], gbc );
        }
        gbc.gridy++;
        panel.add( LayoutHelpers.vertStrut( 11 ), gbc );
        gbc.gridy++;
        // The antenna label starts at grid column 2 and spans two columns, below the vertical
        // spacer.
        gbc.gridx = 2;
        gbc.gridwidth = 2;
        panel.add( antennasLabel, gbc );
        
        LayoutHelpers.padGridBag( panel, 5, 5 );
    }
}
