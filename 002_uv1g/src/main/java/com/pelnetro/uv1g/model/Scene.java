/*
 * Bundles every setting of one scene for a belt pack: receive settings per channel, transmit
 * settings, headset, volumes, button labels, transmit and double-tap options, battery settings and
 * mic bandwidth. Defaults come as a one-element array, and lazyCopy derives a renamed scene that
 * shares the settings objects but not the two arrays. equals and hashCode compare every setting
 * but leave out the name.
 */
package com.pelnetro.uv1g.model;

import com.pelnetro.uv1g.model.setting.BatterySettings;
import com.pelnetro.uv1g.model.setting.BeltHeadset;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.DoubleTapOptions;
import com.pelnetro.uv1g.model.setting.MicBandwidth;
import com.pelnetro.uv1g.model.setting.TransmitOptions;
import com.pelnetro.uv1g.model.setting.VolumeSettings;

import java.util.Arrays;

public class Scene
{
    private String sceneName;
    private BeltRxSettings[] rxSettings;
    private BeltTxSettings txSettings;
    private BeltHeadset beltHeadset;
    private VolumeSettings volumeSettings;
    private ButtonIdLabel[] buttonLabels;
    private TransmitOptions transmitOptions;
    private DoubleTapOptions doubleTapOptions;
    private BatterySettings batterySettings;

    /**
     * Returns a single scene named SCENEA. The argument is passed only to the default transmit
     * settings.
     */
    public static Scene[] createDefaults(int UHF_MIN_LIMIT_KHZ) {
        return new Scene[] {new Scene("SCENEA", BeltRxSettings.createDefaults(), BeltTxSettings.createDefault(UHF_MIN_LIMIT_KHZ),
                BeltHeadset.DEFAULT, VolumeSettings.DEFAULT, ButtonIdLabel.createDefButtons(),
                TransmitOptions.DEFAULT, DoubleTapOptions.DEFAULT, BatterySettings.DEFAULT, MicBandwidth.DEFAULT)};
    }

    private MicBandwidth micBandwidth;
    /**
     * Sets only micBandwidth and leaves every other field null, while equals, hashCode and
     * toString read those fields without null checks.
     */
    private Scene()
    {
        micBandwidth = MicBandwidth.DEFAULT;
    }
    /**
     * The arrays are stored by reference, so later changes a caller makes to them show up in this
     * scene.
     */
    public Scene(String sceneName, BeltRxSettings[] rx, BeltTxSettings tx,
                 BeltHeadset headset, VolumeSettings volumeSettings, ButtonIdLabel[] buttonLabels,
                 TransmitOptions transmitOptions, DoubleTapOptions doubleTapOptions,
                 BatterySettings batterySettings, MicBandwidth micBandwidth) {
        this.sceneName = sceneName;
        this.rxSettings = rx;
        this.txSettings = tx;
        this.beltHeadset = headset;
        this.volumeSettings = volumeSettings;
        this.buttonLabels = buttonLabels;
        this.transmitOptions = transmitOptions;
        this.doubleTapOptions = doubleTapOptions;
        this.batterySettings = batterySettings;
        this.micBandwidth = micBandwidth;
    }

    public String getSceneName() {
        return sceneName;
    }

    public BeltRxSettings[] getRxSettings()
    {
        return rxSettings;
    }

    public BeltTxSettings getTxSettings()
    {
        return txSettings;
    }

    public ButtonIdLabel[] getButtonLabels()
    {
        return buttonLabels;
    }
    public TransmitOptions getTransmitOptions()
    {
        return transmitOptions;
    }
    public DoubleTapOptions getDoubleTapOptions()
    {
        return doubleTapOptions;
    }
    public BatterySettings getBatterySettings()
    {
        return batterySettings;
    }
    public BeltHeadset getBeltHeadset()
    {
        return beltHeadset;
    }
    public VolumeSettings getVolumeSettings()
    {
        return volumeSettings;
    }
    public MicBandwidth getMicBandwidth() {
        return micBandwidth;
    }

    public Scene lazyCopy(String sceneName) {
        // Replacing an entry in the copy's arrays leaves the source scene's arrays untouched, but
        // the other settings objects are the same instances in both scenes.
        BeltRxSettings[] rxCopies = Arrays.copyOf(rxSettings, rxSettings.length); // Copies the arrays; elements are shared
        ButtonIdLabel[] buttonCopies = Arrays.copyOf(buttonLabels, buttonLabels.length);
        return new Scene(sceneName, rxCopies, txSettings, beltHeadset, volumeSettings,
                buttonCopies, transmitOptions, doubleTapOptions, batterySettings, micBandwidth);
    }

    public String toString()
    {
        // The scene name is not included.
        return arrayString(rxSettings) + ", " + txSettings + ", " + beltHeadset + ", " + volumeSettings + ", " + arrayString(buttonLabels) + ", " + transmitOptions + ", " +
                doubleTapOptions + ", " + batterySettings + ", " + micBandwidth;
    }

    private String arrayString(Object[] objects)
    {
        String arrStr = "[ ";
        for(Object object : objects)
        {
            // Every element, including the last, is followed by ", ", so two elements print as "[
            // a, b, ]".
            arrStr += object + ", ";
        }
        arrStr += "]";
        return arrStr;
    }

    public boolean equals(Object object)
    {
        if(object == this) return true;
        if(!(object instanceof Scene)) return false;
        Scene test = (Scene)object;
        // sceneName is not compared, so two scenes that differ only by name are equal. A null
        // field in this scene throws NullPointerException here.
        return (ByteUtilities.equals(rxSettings, test.getRxSettings()) && txSettings.equals(test.getTxSettings()) &&
                beltHeadset.equals(test.getBeltHeadset()) && volumeSettings.equals(test.getVolumeSettings()) &&
                ByteUtilities.equals(buttonLabels, test.getButtonLabels()) && transmitOptions.equals(test.getTransmitOptions()) &&
                doubleTapOptions.equals(test.getDoubleTapOptions()) && batterySettings.equals(test.getBatterySettings()) &&
                micBandwidth.equals(test.getMicBandwidth()));
    }

    public int hashCode()
    {
        int hash = 17;
        // The arrays are hashed from their elements' hash codes, and the name is left out, as in
        // equals.
        hash = 31 * hash + Arrays.hashCode(rxSettings);
        hash = 31 * hash + txSettings.hashCode();
        hash = 31 * hash + beltHeadset.hashCode();
        hash = 31 * hash + volumeSettings.hashCode();
        hash = 31 * hash + Arrays.hashCode(buttonLabels);
        hash = 31 * hash + transmitOptions.hashCode();
        hash = 31 * hash + doubleTapOptions.hashCode();
        hash = 31 * hash + batterySettings.hashCode();
        hash = 31 * hash + micBandwidth.hashCode();
        return hash;
    }
}
