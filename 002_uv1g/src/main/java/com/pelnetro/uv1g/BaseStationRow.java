/*
 * Builds and maintains one horizontal row of Swing widgets for a single base station: identity
 * fields, six receiver channels, two transmitter channels and four action buttons. The constructor
 * creates the widgets, lays them out and then wires them, and that order matters because wiring
 * writes the station's frequencies into widgets that must already exist. Status responses from the
 * device drive the LEDs, signal bars and battery indicators, while connection events enable or
 * grey out the controls. The program and configure actions merge the frequencies typed in this row
 * with the settings stored on the device. The belt-pack actions cross the frequencies over, so the
 * base's transmit frequencies become belt receive frequencies and the base's receive frequencies
 * become belt transmit frequencies.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BaseMiniProgrammer;
import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.StatusListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.DeviceListener;
import com.pelnetro.uv1g.model.setting.BaseLocks;
import com.pelnetro.uv1g.model.setting.BaseRssi;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.BatteryStatuses;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.widget.BatteryLED;
import com.pelnetro.uv1g.widget.PasteDownGroup;
import com.pelnetro.uv1g.widget.RssiLabel;
import com.pelnetro.uv1g.widget.StatusLED;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 *  This class is responsible for creating and updating all widgets associated with
 * a single base station (one row of widgets).
 */
public class BaseStationRow implements DeviceListener,StatusListener
{
    /**
     * Each constant is passed to INTL to look up a localized string or string array for this
     * class.
     */
    private enum Key
    {
        ID_HEADERS, RX_HEADERS, TX_HEADERS,
        MODES, MUTE_BUTTON, BTN_HEADERS,
        BASE_PROG_BUTTON, BELT_PROG_BUTTON,
        BASE_CONF_BUTTON, BELT_CONF_BUTTON,
    }
    private static final I18N INTL = new I18N(BaseStationRow.class);
    /**
     * The lengths of these header arrays size the header label arrays below. createIdBox reads the
     * first three ID headers and createButtonBox reads the first two button headers, so the
     * resources must supply at least that many entries.
     */
    private static final String[] ID_HEADERS = INTL.getSArray(Key.ID_HEADERS);
    private static final String[] RX_HEADERS = INTL.getSArray(Key.RX_HEADERS);
    private static final String[] TX_HEADERS = INTL.getSArray(Key.TX_HEADERS);
    private static final String[] BTN_HEADERS = INTL.getSArray(Key.BTN_HEADERS);
    /**
     * setBaseStation indexes this array with the station's mode number. Entry 0 is the text shown
     * before any station has been applied.
     */
    private static final String[] MODES = INTL.getSArray(Key.MODES);
    private static final String MUTE_BUTTON = INTL.getString(Key.MUTE_BUTTON);
    private static final String BASE_PROG_BUTTON = INTL.getString(Key.BASE_PROG_BUTTON);
    private static final String BELT_PROG_BUTTON = INTL.getString(Key.BELT_PROG_BUTTON);
    private static final String BASE_CONF_BUTTON = INTL.getString(Key.BASE_CONF_BUTTON);
    private static final String BELT_CONF_BUTTON = INTL.getString(Key.BELT_CONF_BUTTON);

    /**
     * Outermost container returned by getPanel. It is also the anchor used to find the parent
     * Frame for the dialogs.
     */
    private Box box = Box.createHorizontalBox();

    private JTextField nameText = LayoutHelpers.stdTextField(10);
    private JLabel modeLabel = new JLabel(MODES[0]);

    /**
     * The six receiver channels are held in parallel arrays where index 0-5 is channel 1-6.
     * handleStatus, setOffline and the settings builders all rely on that same index meaning the
     * same channel.
     */
    private JLabel[] rxLabels = new JLabel[6];   // 1-6 labels only
    private VHFrequencyText[] rxFrequencyTexts = new VHFrequencyText[6];
    private JToggleButton[] muteButtons = new JToggleButton[6];
    private RssiLabel[] rssiLabels = new RssiLabel[6];
    private StatusLED[] rxStatusLEDs = new StatusLED[6];
    private BatteryLED[] batteryLEDs = new BatteryLED[6];

    /**
     * The two transmitter channels use parallel arrays in the same way, where index 0-1 is
     * transmitter 1-2.
     */
    private JLabel[] txLabels = new JLabel[2];  // tx1, tx2 labels only
    private UHFrequencyText[] txFrequencyTexts = new UHFrequencyText[2];
    private StatusLED[] txStatusLEDs = new StatusLED[2];

    private JLabel[] idHeaders = new JLabel[ID_HEADERS.length];
    private JLabel[] rxHeaders = new JLabel[RX_HEADERS.length];
    private JLabel[] txHeaders = new JLabel[TX_HEADERS.length];
    private JLabel[] btnHeaders = new JLabel[BTN_HEADERS.length];

    private JButton beltProgButton = new JButton(BELT_PROG_BUTTON);
    private JButton beltConfButton = new JButton(BELT_CONF_BUTTON);
    private JButton baseProgButton = new JButton(BASE_PROG_BUTTON);
    private JButton baseConfButton = new JButton(BASE_CONF_BUTTON);

    private BaseStation baseStation;
    private ModelManager modelManager;
    /**
     * Belt-pack models for this row. They start from defaults and are replaced with whatever the
     * belt configuration dialog returns.
     */
    private BeltPack[] beltPacks = BeltPack.createDefaults();

    /**
     * createComponents must fill the widget arrays before layoutComponents adds them to panels and
     * before addWiring calls setBaseStation, which writes into them.
     */
    public BaseStationRow(ModelManager modelManager, BaseStation baseStation)
    {
        this.modelManager = modelManager;
        this.baseStation = baseStation;
        createComponents();
        layoutComponents();
        addWiring();
    }

    /**
     * Keeps the existing BaseStation object, with its settings and listeners, and moves only the
     * new connection's device handler onto it. The row then talks over the new link without
     * rebuilding its widgets.
     */
    public void reconnect(BaseStation baseStation)
    {
        this.baseStation.setDeviceHandler(baseStation.getDeviceHandler());
    }

    public Box getPanel()
    {
        return box;
    }

    // ------------------------------------------------------
    // DeviceListener Interface
    // ------------------------------------------------------
    @Override
    public void newConnection(Device device)
    {
        // The cast assumes the device this row listens to is a BaseStation. Registering again as
        // status listener routes the new station's status responses to handleStatus, and the
        // controls are enabled only if the station reports a live connection.
        this.baseStation = (BaseStation)device;
        this.baseStation.setStatusListener(this);
        setEnabled(baseStation.isConnected());
    }

    /**
     * Called when the base station has disconnected.
     */
    @Override
    public void lostConnection(Device device)
    {
        // Greys out every indicator and disables the connection-dependent buttons.
        setOffline();
    }

    @Override
    public void propertyChange(Device device)
    {
    }

    // ------------------------------------------------------
    // StatusListener Interface
    // ------------------------------------------------------

    @Override
    public void handleStatus(Response response)
    {
        // Dispatches on the response id. Each known case decodes the message bytes into a setting
        // object and pushes its per-channel values into the widget at the matching index. Unknown
        // ids are logged in hex and otherwise ignored.
        switch (response.getId())
        {
            // Lock status: each LED receives both a locked flag and an enabled flag, for receivers
            // 1-6 and then transmitters 1-2.
            case 64:
                BaseLocks baseLocks = new BaseLocks(response.getMessage());
                rxStatusLEDs[0].setStatus(baseLocks.getRx1Locked(), baseLocks.getRx1Enabled());
                rxStatusLEDs[1].setStatus(baseLocks.getRx2Locked(), baseLocks.getRx2Enabled());
                rxStatusLEDs[2].setStatus(baseLocks.getRx3Locked(), baseLocks.getRx3Enabled());
                rxStatusLEDs[3].setStatus(baseLocks.getRx4Locked(), baseLocks.getRx4Enabled());
                rxStatusLEDs[4].setStatus(baseLocks.getRx5Locked(), baseLocks.getRx5Enabled());
                rxStatusLEDs[5].setStatus(baseLocks.getRx6Locked(), baseLocks.getRx6Enabled());
                txStatusLEDs[0].setStatus(baseLocks.getTx1Locked(), baseLocks.getTx1Enabled());
                txStatusLEDs[1].setStatus(baseLocks.getTx2Locked(), baseLocks.getTx2Enabled());
                break;
            case 65:
                BaseRssi baseRssi = new BaseRssi(response.getMessage());
                // Raw signal strength is converted to a bar count by BaseRssi.toBars before
                // display.
                rssiLabels[0].setBars(BaseRssi.toBars(baseRssi.getRssiRx1()));
                rssiLabels[1].setBars(BaseRssi.toBars(baseRssi.getRssiRx2()));
                rssiLabels[2].setBars(BaseRssi.toBars(baseRssi.getRssiRx3()));
                rssiLabels[3].setBars(BaseRssi.toBars(baseRssi.getRssiRx4()));
                rssiLabels[4].setBars(BaseRssi.toBars(baseRssi.getRssiRx5()));
                rssiLabels[5].setBars(BaseRssi.toBars(baseRssi.getRssiRx6()));
                break;
            case 75:
                BatteryStatuses statuses = new BatteryStatuses(response.getMessage());
                // Battery status entries 0-5 map onto the battery LEDs in the same row order as
                // the receiver channels.
                for (int i = 0; i < 6; i++)
                    batteryLEDs[i].setStatus(statuses.getStatus(i));
                break;
            default:
                Protocol.log("UNKNOWN STATUS TYPE: " + ByteUtilities.toHexString(response.getId()));
        }
    }

    // ------------------------------------------------------
    // Public
    // ------------------------------------------------------
    @Override
    public void setOffline()
    {
        // Puts every indicator into its offline state and then disables the buttons. It runs on
        // disconnect, and also at startup when the station is not connected.
        for (RssiLabel rssiLabel : rssiLabels)
            rssiLabel.setOffline();
        for (StatusLED statusLED : rxStatusLEDs)
            statusLED.setOffline();
        for (BatteryLED batteryLED : batteryLEDs)
            batteryLED.setOffline();
        for (StatusLED statusLED : txStatusLEDs)
            statusLED.setOffline();
        setEnabled(false);
    }

    /**
     * Registers this row's frequency fields with the shared groups: all six receiver fields go
     * into the rx group and both transmitter fields go into the tx group.
     */
    public void setPasteDowns(PasteDownGroup rxPasteDownGroup, PasteDownGroup txPasteDownGroup)
    {
        for (int i = 0; i < 6; i++)
            rxPasteDownGroup.addComponent(rxFrequencyTexts[i]);
        for (int i = 0; i < 2; i++)
            txPasteDownGroup.addComponent(txFrequencyTexts[i]);
    }

    // ------------------------------------------------------
    // I N T E R N A L
    // ------------------------------------------------------

    private void setEnabled(boolean enabled)
    {
        // Only the mute buttons and the two base buttons are toggled. The belt buttons stay
        // usable, because doBeltsProgram and doBeltsConfig do not check the base connection.
        for (JToggleButton muteButton : muteButtons)
            muteButton.setEnabled(enabled);
        baseProgButton.setEnabled(enabled);
        baseConfButton.setEnabled(enabled);
    }

    /**
     * Adopts the station, registers this row as both device listener and status listener, and
     * copies the mode and frequencies into the widgets. Only the first six receiver entries and
     * the first two transmitter entries are read, so the station's arrays must be at least that
     * long.
     */
    private void setBaseStation(BaseStation baseStation)
    {
        this.baseStation = baseStation;
        this.baseStation.addDeviceListener(this);
        this.baseStation.setStatusListener(this);
        BaseStationMode baseMode = baseStation.getBaseStationMode();
        BaseTxSettings[] txSettings = baseStation.getTxSettings();
        BaseRxSettings[] rxSettings = baseStation.getRxSettings();
        modeLabel.setText(MODES[baseMode.getMode()]);
        for (int i = 0; i < 6; i++)
            rxFrequencyTexts[i].setKilohertz(rxSettings[i].getFrequency());
        for (int i = 0; i < 2; i++)
            txFrequencyTexts[i].setKilohertz(txSettings[i].getFrequency());
    }

    /**
     * Does nothing unless the station is connected. The module indices come from the device type
     * and the frequencies come from this row's fields. BaseMiniProgrammer sends the settings
     * through the station's handler, honouring the astronomy-band preference.
     */
    private void doProgram()
    {
        if (baseStation.isConnected())
        {
            DeviceHandler handler = baseStation.getDeviceHandler();
            DeviceType deviceType = baseStation.getDeviceType();
            BaseTxSettings[] txSettings = getBaseTxSettings(deviceType.getIndexTxModules());
            BaseRxSettings[] rxSettings = getBaseRxSettings(deviceType.getIndexRxModules());
            new BaseMiniProgrammer(handler, PreferenceManager.getAstronomyBandAllowed(), txSettings, rxSettings).startProgram();
        }
    }

    /**
     * Reading canceled() right after setVisible relies on setVisible blocking until the dialog
     * closes. When the dialog is accepted, its base station replaces the model and refreshes the
     * widgets; when it is cancelled, the row is left unchanged. The dialog is disposed in both
     * cases.
     */
    private void doConfig()
    {
        if (baseStation.isConnected())
        {
            Frame frame = JOptionPane.getFrameForComponent(box);
            DeviceType deviceType = baseStation.getDeviceType();
            BaseTxSettings[] txSettings = getBaseTxSettings(deviceType.getIndexTxModules());
            BaseRxSettings[] rxSettings = getBaseRxSettings(deviceType.getIndexRxModules());
            BaseConfigDialog dialog = new BaseConfigDialog(frame, baseStation, txSettings, rxSettings);
            dialog.setVisible(true);
            if (!dialog.canceled())
                setBaseStation(dialog.getBaseStation());
            dialog.dispose();
        }
    }

    /**
     * Merges two sources: the module index and the frequency come from this row, while enabled,
     * squelch and attenuation are kept from the device's stored settings. For example, an indexRx
     * of 4 numbers the six receivers 4 through 9. The byte cast wraps if indexRx plus i exceeds
     * 127.
     */
    private BaseRxSettings[] getBaseRxSettings(byte indexRx)
    {
        BaseRxSettings[] oldRxSettings = baseStation.getRxSettings();
        BaseRxSettings[] newRxSettings = new BaseRxSettings[6];
        for (byte i = 0; i < 6; i++)
            newRxSettings[i]  = new BaseRxSettings((byte)(indexRx + i),
                                                   rxFrequencyTexts[i].getKilohertz(),
                                                   oldRxSettings[i].getEnabled(),
                                                   oldRxSettings[i].getSquelch(),
                                                   oldRxSettings[i].getAttenuation());
        return newRxSettings;
    }

    /**
     * Works the same way for the two transmitters, keeping the stored enabled flag and power. For
     * example, an indexTx of 2 numbers them 2 and 3.
     */
    private BaseTxSettings[] getBaseTxSettings(byte indexTx)
    {
        BaseTxSettings[] oldTxSettings = baseStation.getTxSettings();
        BaseTxSettings[] newTxSettings = new BaseTxSettings[2];
        for (byte i = 0; i < 2; i++)
            newTxSettings[i]  = new BaseTxSettings((byte)(indexTx + i),
                                                   txFrequencyTexts[i].getKilohertz(),
                                                   oldTxSettings[i].getEnabled(),
                                                   oldTxSettings[i].getPower());
        return newTxSettings;
    }

    /**
     * Belt packs listen on the base's transmit frequencies and send on its receive frequencies,
     * which is why the rx and tx builders swap sources. The dialog is handed to modelManager,
     * which runs it.
     */
    private void doBeltsProgram()
    {
        Frame frame = JOptionPane.getFrameForComponent(box);
        BeltRxSettings[] rxSettings = getBeltRxSettings();
        BeltTxSettings[] txSettings = getBeltTxSettings();

        MiniProgrammerDialog miniProgDialog = new MiniProgrammerDialog(frame, beltPacks, rxSettings, txSettings);
        modelManager.manageAutoProgammer(miniProgDialog);
    }

    /**
     * Two default belt receive settings, numbered 1 and 2, are tuned to base transmitters 1 and 2.
     */
    private BeltRxSettings[] getBeltRxSettings()
    {
        return new BeltRxSettings[]
        { BeltRxSettings.createDefault((byte)1, txFrequencyTexts[0].getKilohertz()),
          BeltRxSettings.createDefault((byte)2, txFrequencyTexts[1].getKilohertz())
        };
    }

    /**
     * Six default belt transmit settings, one per base receiver frequency in channel order 1-6.
     */
    private BeltTxSettings[] getBeltTxSettings()
    {
        return new BeltTxSettings[]
        { BeltTxSettings.createDefault(rxFrequencyTexts[0].getKilohertz()),
          BeltTxSettings.createDefault(rxFrequencyTexts[1].getKilohertz()),
          BeltTxSettings.createDefault(rxFrequencyTexts[2].getKilohertz()),
          BeltTxSettings.createDefault(rxFrequencyTexts[3].getKilohertz()),
          BeltTxSettings.createDefault(rxFrequencyTexts[4].getKilohertz()),
          BeltTxSettings.createDefault(rxFrequencyTexts[5].getKilohertz())
        };
    }

    /**
     * The belt packs are read back right after manageBeltsConfig returns, so this relies on that
     * call having run the dialog to completion. The returned packs replace this row's copies,
     * which the next belt program or configure action then uses.
     */
    private void doBeltsConfig()
    {
        Frame frame = JOptionPane.getFrameForComponent(box);
        BeltRxSettings[] rxSettings = getBeltRxSettings();
        BeltTxSettings[] txSettings = getBeltTxSettings();
        BeltConfigDialog dialog = new BeltConfigDialog(frame, beltPacks, rxSettings, txSettings, modelManager);
        modelManager.manageBeltsConfig(dialog);
        beltPacks = dialog.getBeltPacks();
        dialog.dispose();
    }

    /**
     * Applies the station first, because the enabled check below reads its connection state. A
     * disconnected station is also set offline, so the indicators start out greyed rather than
     * blank.
     */
    private void addWiring()
    {
        setBaseStation(baseStation);
        baseProgButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                doProgram();
            }
        });
        baseConfButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                doConfig();
            }
        });
        beltProgButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                doBeltsProgram();
            }
        });
        beltConfButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                doBeltsConfig();
            }
        });
        setEnabled(baseStation.isConnected());
        if (!baseStation.isConnected())
            setOffline();
    }

    public void wireHelp()
    {

    }

    /**
     * The frequency fields are anonymous subclasses whose isChanged always returns false. Channel
     * labels show the index plus one, so index 0 reads "1".
     */
    private void createComponents()
    {
        for (int i = 0; i < 6; i++)
        {
            rxLabels[i] = new JLabel(String.valueOf(i + 1), SwingConstants.CENTER);
            rxFrequencyTexts[i] = new VHFrequencyText()
            {   public boolean isChanged() { return false; }    };
            muteButtons[i] = createMuteButton();
            rssiLabels[i] = new RssiLabel();
            rxStatusLEDs[i] = new StatusLED();
            batteryLEDs[i] = new BatteryLED();
        }
        for (int i = 0; i < 2; i++)
        {
            txLabels[i] = new JLabel(String.valueOf(i + 1), SwingConstants.CENTER);
            txFrequencyTexts[i] = new UHFrequencyText()
            {   public boolean isChanged() { return false; }    };
            txStatusLEDs[i] = new StatusLED();
        }
        for (int i = 0; i < ID_HEADERS.length; i++)
            idHeaders[i] = new JLabel(ID_HEADERS[i]);
        for (int i = 0; i < RX_HEADERS.length; i++)
            rxHeaders[i] = new JLabel(RX_HEADERS[i]);
        for (int i = 0; i < TX_HEADERS.length; i++)
            txHeaders[i] = new JLabel(TX_HEADERS[i]);
        for (int i = 0; i < BTN_HEADERS.length; i++)
            btnHeaders[i] = new JLabel(BTN_HEADERS[i]);
    }

    /**
     * The horizontal glue after the radios panel takes up the extra width, leaving the panel at
     * the left of the row.
     */
    private void layoutComponents()
    {
        box.setBorder(LayoutHelpers.createRaisedBevelBorder());
        box.add(createRadiosBox());
        box.add(LayoutHelpers.horzGlue());
        box.setName("_base_station_row");
    }

    /**
     * The ID box spans one grid row, the receiver box and the separators span three, and the
     * transmitter box spans two. matchSize is then applied to the whole panel.
     */
    private JPanel createRadiosBox()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.gridheight = 1;
        panel.add(createIdBox(), gbc);
        gbc.gridheight = 3;
        panel.add(new JSeparator(JSeparator.VERTICAL), gbc);
        panel.add(createRxBox(), gbc);
        panel.add(new JSeparator(JSeparator.VERTICAL), gbc);
        gbc.gridheight = 2;
        panel.add(createTxBox(), gbc);
        gbc.gridheight = 3;
        panel.add(new JSeparator(JSeparator.VERTICAL), gbc);
        panel.add(createButtonBox(), gbc);
        LayoutHelpers.matchSize(panel);
        return panel;
    }

    /**
     * Three header and value pairs: the editable name, the serial number and the mode. The serial
     * number is read from the device handler once, when the panel is built, so the handler must
     * exist at construction and this label is not refreshed on reconnect.
     */
    private JPanel createIdBox()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();

        JComponent[] idWidgets = new JComponent[] { nameText,
                                                    new JLabel(baseStation.getDeviceHandler().getSerialNumber()),
                                                    modeLabel };
        gbc.gridy = 0;
        for (int i = 0; i < 3; i++)
        {
            panel.add(idHeaders[i], gbc);
            panel.add(idWidgets[i], gbc);
            gbc.gridy++;
        }
        return panel;
    }

    /**
     * Headers go on grid row 0 and channels go on rows 1-6. Each channel row holds its label,
     * frequency field, mute button, signal bars, lock LED and battery LED.
     */
    private JPanel createRxBox()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 0;
        for (JLabel label : rxHeaders)
        {
            panel.add(label, gbc);
        }
        for (int i = 0; i < 6; i++)
        {
            gbc.gridy++;
            panel.add(rxLabels[i], gbc);
            panel.add(rxFrequencyTexts[i], gbc);
            panel.add(muteButtons[i], gbc);
            panel.add(rssiLabels[i], gbc);
            panel.add(rxStatusLEDs[i], gbc);
            panel.add(batteryLEDs[i], gbc);
        }
        return panel;
    }

    /**
     * Same scheme as the receiver box: headers on row 0, then transmitters on rows 1-2, each with
     * a label, frequency field and lock LED.
     */
    private JPanel createTxBox()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.gridy = 0;
        for (JLabel label : txHeaders)
            panel.add(label, gbc);
        for (int i = 0; i < 2; i++)
        {
            gbc.gridy++;
            panel.add(txLabels[i], gbc);
            panel.add(txFrequencyTexts[i], gbc);
            panel.add(txStatusLEDs[i], gbc);
        }
        return panel;
    }

    /**
     * Rows run as follows: header spanning three columns, a 20-pixel strut with base program and
     * belt program, a 15-pixel vertical gap, a second header, then a strut with base config and
     * belt config. matchSize is applied to the base program, base config and belt program buttons.
     */
    private JPanel createButtonBox()
    {
        LayoutHelpers.matchSize(baseProgButton, baseConfButton, beltProgButton);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        gbc.insets = new Insets(0, 5, 3, 5);

        gbc.gridy = 0;
        gbc.gridwidth = 3;
        panel.add(btnHeaders[0], gbc);   // header above the programming buttons
        gbc.gridy++;
        gbc.gridwidth = 1;
        panel.add(LayoutHelpers.horzStrut(20), gbc);
        panel.add(baseProgButton, gbc);
        panel.add(beltProgButton, gbc);
        gbc.gridy++;
        panel.add(LayoutHelpers.vertStrut(15), gbc);
        gbc.gridy++;
        gbc.gridwidth = 3;
        panel.add(btnHeaders[1], gbc);   // header above the configuration buttons
        gbc.gridy++;
        gbc.gridwidth = 1;
        panel.add(LayoutHelpers.horzStrut(20), gbc);
        panel.add(baseConfButton, gbc);
        panel.add(beltConfButton, gbc);
        return panel;
    }

    /**
     * Instance field initializers run before the constructor body, so these colours are set before
     * createComponents builds any mute button, even though they are declared here.
     */
    private Color FOREGROUND_SELECTED = Color.BLUE;
    private Color FOREGROUND_UNSELECTED = Color.BLACK;

    /**
     * The unselected colour is overwritten with the button's default foreground each time a mute
     * button is made. The listener only recolours the text, blue when selected, and the 9-point
     * font and tight margins keep the button small enough for a channel row.
     */
    private JToggleButton createMuteButton()
    {
        final JToggleButton button = new JToggleButton(MUTE_BUTTON);
        FOREGROUND_UNSELECTED = button.getForeground();
        button.setFont(button.getFont().deriveFont(9.0f));
        button.setMargin(new Insets(2, 4, 2, 4));
        button.setFocusable(false);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                button.setForeground(button.isSelected() ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
            }
        });
        return button;
    }
}
