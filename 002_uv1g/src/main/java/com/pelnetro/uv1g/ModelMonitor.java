package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the Model and marks registered listeners dirty when it changes.
 */
public class ModelMonitor implements Model.ModelListener {
    /**
     * Copy-on-write lets a listener add or remove listeners while fireDirtyTrue is iterating,
     * without a ConcurrentModificationException.
     */
    private List<DirtyListener> listeners = new CopyOnWriteArrayList<DirtyListener>();

    /**
     * Creates a monitor on this Model.
     * @param model model to monitor.
     */
    public ModelMonitor(Model model) {
        setModel(model);
    }

    /**
     * Starts monitoring a model.
     * @param model model to monitor.
     */
    public void setModel(Model model) {
        model.addModelListener(this);
    }

    @Override
    public void baseStationChanged(BaseStation baseStation) {
        fireDirtyTrue();
    }

    @Override
    public void beltPackChanged(BeltPack beltPack) {
        fireDirtyTrue();
    }

    public void addDirtyListener(DirtyListener listener) {
        // A second registration of the same listener is ignored, so one remove fully unregisters
        // it.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDirtyListener(DirtyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are only ever set true here. Clearing the dirty flag back to false is left to each
     * listener's owner.
     */
    private void fireDirtyTrue() {
        for(DirtyListener listener : listeners) {
            //Only necessary to fall true once.
            if (!listener.isDirty()) {
                listener.setDirty(true);
            }
        }
    }

    /**
     * Interface allowing registering components that need to
     * be notified of dirtiness.
     */
    public interface DirtyListener {
        void setDirty(boolean dirty);
        boolean isDirty();
    }
}
