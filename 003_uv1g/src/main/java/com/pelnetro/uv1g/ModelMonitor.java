package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Device;
import com.pelnetro.uv1g.model.DeviceListener;
import com.pelnetro.uv1g.model.Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Something to watch the model's devices for changes, and mark the registered dirty listeners as dirty when they do.
 */
public class ModelMonitor implements Model.ModelListener, DeviceListener {

  public interface DirtyListener {
    public void setDirty(boolean dirty);

    public boolean isDirty();
  }

  /**
   * Copy-on-write list, so fireDirtyTrue iterates over a snapshot and a listener may add or remove
   * listeners inside setDirty without a ConcurrentModificationException.
   */
  private List<DirtyListener> listeners = new CopyOnWriteArrayList<>();

  public ModelMonitor(final Model model) {
    setModel(model);
  }

  /**
   * Start listening to <code>model</code>, its base station and its belt packs.
   */
  public void setModel(Model model) {
    model.addModelListener(this);
    model.getBaseStation().addDeviceListener(this);
    for (BeltPack bp : model.getBeltPacks()) {
      bp.addDeviceListener(this);
    }
  }

  @Override
  public void baseStationChanged(BaseStation device) {
    // The replacement base station is registered too, so its later property changes also mark the
    // listeners dirty.
    device.addDeviceListener(this);
    fireDirtyTrue();
  }

  @Override
  public void beltPackChanged(BeltPack device) {
    device.addDeviceListener(this);
    fireDirtyTrue();
  }

  @Override
  public void newConnection(Device device) {
    // don't care
  }

  @Override
  public void lostConnection(Device device) {
    // don't care
  }

  @Override
  public void propertyChange(Device device) {
    fireDirtyTrue();
  }

  public void addDirtyListener(DirtyListener listener) {
    // Duplicates are ignored, so each listener is notified at most once per change.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeDirtyListener(DirtyListener listener) {
    listeners.remove(listener);
  }

  /**
   * Inform all listeners that the state has changed.
   */
  private void fireDirtyTrue() {
    for (DirtyListener listener : listeners) {
      // setDirty(true) is only called on a clean listener, so a listener sees it once per
      // false-to-true transition.
      if (!listener.isDirty()) {
        listener.setDirty(true);
      }
    }
  }

}
