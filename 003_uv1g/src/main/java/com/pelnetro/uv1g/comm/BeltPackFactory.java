/*
 * Reads a belt pack's configuration as a chain of requests and responses, then delivers the
 * assembled BeltPack to a FactoryListener. It begins with scene info and then creates a
 * SceneFactory for each scene in turn; each SceneFactory reports back through takeDelivery(Scene).
 * After the last scene, this registers itself again as the response listener and continues with
 * the button id label, display settings, 34 canned labels, passcodes and the composite firmware
 * version. finishAssembly detaches the listener and delivers the pack, with its connected id set
 * to its own id.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.ButtonIdLabel;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.SceneInfo;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

public class BeltPackFactory implements ResponseListener {

  private DeviceHandler handler;
  private FactoryListener listener;
  private DeviceType deviceType;

  private SceneInfo sceneInfo;
  private Scene[] scenes;
  private ButtonIdLabel beltPackId;
  private DisplaySettings displaySettings;
  /**
   * 34 slots, filled by requests for canned labels 0 through 33.
   */
  private CannedLabel[] cannedLabels = new CannedLabel[34];
  private PasscodeSettings passcodeSettings;

  private byte sceneIndex = 0;
  private byte canIndex = 0;

  private UpdateInfo updateInfo;

  public BeltPackFactory(final DeviceHandler handler,
      final FactoryListener listener, final DeviceType deviceType) {

    this.handler = handler;
    this.listener = listener;
    this.deviceType = deviceType;

    handler.setResponseListener(this);
    handler.requestSceneInfo();

  }

  private void finishAssembly() {

    this.handler.setResponseListener(null);
    final BeltPack beltPack = new BeltPack(this.scenes,
        this.sceneInfo.getCurrentScene(), this.beltPackId,
        this.displaySettings, this.passcodeSettings, this.cannedLabels);
    beltPack.setUpdateInfo(this.updateInfo);
    beltPack.setDeviceHandler(this.handler);
    beltPack.setConnectedId(beltPack.getId());

    this.listener.takeDelivery(beltPack);

  }

  /**
   * Called back by a SceneFactory; scenes are stored in request order at sceneIndex.
   */
  public void takeDelivery(final Scene scene) {

    this.scenes[this.sceneIndex] = scene;
    ++this.sceneIndex;

    // With three scenes, deliveries 1 and 2 start factories for indices 1 and 2, and the third
    // delivery brings sceneIndex to 3, which moves on.
    if (this.sceneIndex < this.sceneInfo.getNumberOfScenes()) {

      new SceneFactory(this.sceneIndex, this.handler, this,
          this.deviceType);

    } else {

      // This is registered again as the handler's response listener before the next request, so
      // the button id label response is handled here.
      this.handler.setResponseListener(this);
      this.handler.requestButtonIdLabel((byte) 0x00);

    }

  }

  @Override
  public void handleResponse(final Response response) {

    byte[] message;

    final byte id = response.getId();
    response.getLength();
    message = response.getMessage();

    switch (id) {

    case 105: // scene info

      this.sceneInfo = new SceneInfo(message);
      this.scenes = new Scene[this.sceneInfo.getNumberOfScenes()];

      // Starts the scene factory for index 0; each later factory is started from takeDelivery.
      new SceneFactory(this.sceneIndex, this.handler, this,
          this.deviceType);

      break;

    case 38: // button id label

      this.beltPackId = new ButtonIdLabel(message);

      this.handler.requestDisplaySettings();

      break;

    case 12: // display settings

      this.displaySettings = new DisplaySettings(
          response.getMessage());

      this.handler.requestCannedLabel(this.canIndex);

      break;

    case 62: // canned label

      this.cannedLabels[this.canIndex] = new CannedLabel(message);
      ++this.canIndex;

      // Stops after index 33, so exactly 34 labels are requested.
      if (this.canIndex < 34) {

        this.handler.requestCannedLabel(this.canIndex);

      } else {

        this.handler.requestPasscodeSettings();

      }

      break;

    case 17: // passcode settings

      this.passcodeSettings = new PasscodeSettings(message);

      this.handler.requestCompositeFirmwareVersion();

      break;

    case 2: // composite firmware version

      // Unlike the base station path, no hardware version is read or passed to UpdateInfo here.
      this.updateInfo = new UpdateInfo(message);

      this.finishAssembly();

      break;

    default:

      Protocol.log("Unexpected response in BeltPackFactory", response);

    }

  }

  @Override
  public void handleAck(final byte ackedId) {
    // do nothing
  }

}
