/*
 * Holds one base station and the belt packs, both filled with defaults when created through
 * createModel. The setters store the replacement object and carry connection details over from the
 * object being replaced when the new one is not connected. Listeners are told only when the new
 * object differs from the old one by equals. Notification runs on the caller's thread, in order of
 * registration.
 */
package com.pelnetro.uv1g.model;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Model
{
    /**
     * setBeltPacks reads exactly this many entries, so the array passed to it must have at least
     * six.
     */
    public static final int NUM_PACKS = 6;
    /**
     * Marked transient, so serializers that honour the keyword leave it out. The copy-on-write
     * list lets a listener add or remove listeners during a notification without disturbing the
     * loop.
     */
    private transient List<ModelListener> listeners;
    private BaseStation baseStation;
    private BeltPack[] beltPacks;

    /**
     * Private, so instances come only from createModel.
     */
    private Model() {
        listeners = new CopyOnWriteArrayList<>();
        baseStation = BaseStation.createDefault();
        beltPacks = BeltPack.createDefaults();
    }

    public static Model createModel() {
        return new Model();
    }

    public void setBeltPack(BeltPack newBeltPack, int which) {
        // An index outside the array throws ArrayIndexOutOfBoundsException before anything
        // changes.
        BeltPack oldBeltPack = beltPacks[which];
        if (!newBeltPack.isConnected()) { // Carry over connection info from the old pack
            // The handler is always carried over. The connected id, country flags and rules come
            // across only when the old pack was connected.
            newBeltPack.setDeviceHandler(oldBeltPack.getDeviceHandler());
            if (oldBeltPack.isConnected()) {
                newBeltPack.setConnectedId(oldBeltPack.getConnectedId());
                newBeltPack.setCountryFlags(oldBeltPack.getCountryFlags());
                newBeltPack.setCountryRules(oldBeltPack.getCountryRules());
            }
        }
        beltPacks[which] = newBeltPack;
        // An equal replacement is still stored, but no event fires.
        if (!newBeltPack.equals(oldBeltPack)) {
            fireBeltPackChanged(newBeltPack);
        }
    }

    public void setBeltPacks(BeltPack[] newBeltPacks) {
        // Each slot goes through setBeltPack, so each pack that differs fires its own event.
        for (int i = 0; i < Model.NUM_PACKS; i++) {
            setBeltPack(newBeltPacks[i], i);
        }
    }

    public void setBaseStation(BaseStation newBaseStation) {
        BaseStation oldBaseStation = baseStation;
        // Unlike belt packs, flags and rules are copied whether or not the old station was
        // connected, and no connected id is carried.
        if (!newBaseStation.isConnected()) {
            newBaseStation.setDeviceHandler(oldBaseStation.getDeviceHandler());
            newBaseStation.setCountryFlags(oldBaseStation.getCountryFlags());
            newBaseStation.setCountryRules(oldBaseStation.getCountryRules());
        }
        baseStation = newBaseStation;
        if (!baseStation.equals(oldBaseStation)) {
            fireBaseStationChanged(baseStation);
        }
    }

    public BaseStation getBaseStation() {
        return baseStation;
    }

    public BeltPack[] getBeltPacks() {
        // Returns the internal array, so writes into it bypass setBeltPack and fire no events.
        return beltPacks;
    }

    public BeltPack getBeltPack(int index) {
        return beltPacks[index];
    }

    public String toString() {
        return "Base Station: " + baseStation + " Belt Packs: " + arrayString(getBeltPacks());
    }

    private String arrayString(Object[] objects) {
        String arrStr = "[ ";
        for (Object object : objects) {
            arrStr += object + " ";
        }
        arrStr += "]";
        return arrStr;
    }

    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof Model)) return false;
        Model test = (Model) object;
        return (baseStation.equals(test.getBaseStation()) &&
                ByteUtilities.equals(beltPacks, test.getBeltPacks()));
    }

    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + baseStation.hashCode();
        hash = 31 * hash + Arrays.hashCode(beltPacks);
        return hash;
    }

    public interface ModelListener {
        void baseStationChanged(BaseStation baseStation);
        void beltPackChanged(BeltPack beltPack);
    }

    public void addModelListener(ModelListener listener) {
        // Skips a listener already present, so each listener gets every event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeModelListener(ModelListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    private void fireBaseStationChanged(BaseStation baseStation) {
        for (ModelListener listener : listeners) {
            listener.baseStationChanged(baseStation);
        }
    }

    private void fireBeltPackChanged(BeltPack beltPack) {
        for (ModelListener listener : listeners) {
            listener.beltPackChanged(beltPack);
        }
    }
}
