/*
 * Groups one named set of belt-pack settings: receiver settings array, transmitter, headset,
 * volume, button labels, transmit, double-tap and battery options. createDefaults builds a
 * one-element array from each setting type's own defaults. lazyCopy makes a renamed scene that
 * shares every setting object and array with its source. equals and hashCode compare the settings
 * but never the scene name, so two scenes that differ only in name are equal and hash alike.
 */
package com.pelnetro.uv1g.model;

import com.pelnetro.uv1g.model.setting.BatterySettings;
import com.pelnetro.uv1g.model.setting.BeltHeadset;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.DoubleTapOptions;
import com.pelnetro.uv1g.model.setting.TransmitOptions;
import com.pelnetro.uv1g.model.setting.VolumeSettings;

import java.util.Arrays;

public class Scene {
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
     * Returns an array holding a single scene named SCENEA; frequency is used only by
     * BeltTxSettings.createDefault, and the other settings come from their DEFAULT constants or
     * factory methods.
     */
    public static Scene[] createDefaults(int frequency) {
        return new Scene[] {
                new Scene("SCENEA",
                        BeltRxSettings.createDefaults(),
                        BeltTxSettings.createDefault(frequency),
                        BeltHeadset.DEFAULT,
                        VolumeSettings.DEFAULT,
                        ButtonIdLabel.createDefButtons(),
                        TransmitOptions.DEFAULT,
                        DoubleTapOptions.DEFAULT,
                        BatterySettings.DEFAULT) };
    }

    /**
     * Only batterySettings gets a value here; every other field stays null, and toString, equals
     * and hashCode dereference those fields without null checks.
     */
    private Scene() {
        batterySettings = BatterySettings.DEFAULT;
    }
    /**
     * Stores every argument by reference; the two arrays are not copied, so later changes to the
     * caller's arrays show through this scene.
     */
    public Scene(String sceneName,
                 BeltRxSettings[] rxSettings,
                 BeltTxSettings txSettings,
                 BeltHeadset beltHeadset,
                 VolumeSettings volumeSettings,
                 ButtonIdLabel[] buttonLabels,
                 TransmitOptions transmitOptions,
                 DoubleTapOptions doubleTapOptions,
                 BatterySettings batterySettings) {
        this.sceneName = sceneName;
        this.rxSettings = rxSettings;
        this.txSettings = txSettings;
        this.beltHeadset = beltHeadset;
        this.volumeSettings = volumeSettings;
        this.buttonLabels = buttonLabels;
        this.transmitOptions = transmitOptions;
        this.doubleTapOptions = doubleTapOptions;
        this.batterySettings = batterySettings;
    }

    public String getSceneName() { return sceneName; }
    /**
     * Returns the internal array itself, so a caller that changes an element changes this scene
     * and any scene sharing the array.
     */
    public BeltRxSettings[] getRxSettings() { return rxSettings; }
    public BeltTxSettings getTxSettings() { return txSettings; }
    public ButtonIdLabel[] getButtonLabels() { return buttonLabels; }
    public TransmitOptions getTransmitOptions() { return transmitOptions; }
    public DoubleTapOptions getDoubleTapOptions() { return doubleTapOptions; }
    public BatterySettings getBatterySettings() { return batterySettings; }
    public BeltHeadset getBeltHeadset() { return beltHeadset; }
    public VolumeSettings getVolumeSettings() { return volumeSettings; }

    /**
     * Shares every setting object and both arrays with this scene, and only the name differs, so
     * changing an element of rxSettings or buttonLabels through either scene changes both.
     */
    public Scene lazyCopy(String sceneName) {
        return new Scene(sceneName, rxSettings, txSettings, beltHeadset, volumeSettings, buttonLabels,
                transmitOptions, doubleTapOptions, batterySettings);
    }

    @Override
    public String toString() {
        // Leaves out sceneName; arrays go through arrayString and every other field uses its own
        // toString.
        return arrayString(rxSettings) + ", " + txSettings + ", " + beltHeadset + ", " + volumeSettings + ", "
                + arrayString(buttonLabels) + ", " + transmitOptions + ", " + doubleTapOptions + ", " + batterySettings;
    }

    /**
     * Appends each element and then ", ", so elements x and y give "[ x, y, ]" and an empty array
     * gives "[ ]"; a null array throws NullPointerException in the for-each loop.
     */
    private String arrayString(Object[] objects) {
        String arrStr = "[ ";
        for (Object object : objects) arrStr += object + ", ";
        return arrStr + "]";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof Scene)) return false;

        Scene other = (Scene) object;
        // Arrays.equals compares the arrays element by element with equals and treats two null
        // arrays as equal; leaving out sceneName keeps this consistent with hashCode.
        return Arrays.equals(rxSettings, other.getRxSettings()) &&
               txSettings.equals(other.getTxSettings()) &&
               beltHeadset.equals(other.getBeltHeadset()) &&
               volumeSettings.equals(other.getVolumeSettings()) &&
               Arrays.equals(buttonLabels, other.getButtonLabels()) &&
               transmitOptions.equals(other.getTransmitOptions()) &&
               doubleTapOptions.equals(other.getDoubleTapOptions()) &&
               batterySettings.equals(other.getBatterySettings());
    }

    @Override
    public int hashCode() {
        // Folds each field's hash in the same order as equals, with seed 17 and multiplier 31, and
        // leaves out sceneName so that equal scenes get equal hashes.
        int hash = 17;
        hash = 31 * hash + Arrays.hashCode(rxSettings);
        hash = 31 * hash + txSettings.hashCode();
        hash = 31 * hash + beltHeadset.hashCode();
        hash = 31 * hash + volumeSettings.hashCode();
        hash = 31 * hash + Arrays.hashCode(buttonLabels);
        hash = 31 * hash + transmitOptions.hashCode();
        hash = 31 * hash + doubleTapOptions.hashCode();
        hash = 31 * hash + batterySettings.hashCode();
        return hash;
    }
}
