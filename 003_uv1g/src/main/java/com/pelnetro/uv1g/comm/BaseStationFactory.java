/*
 * Reads a base station's full configuration as a chain of requests and responses, then hands the
 * assembled BaseStation to a FactoryListener. The constructor registers this as the handler's
 * response listener and sends the first request. After that, each response it handles stores its
 * parsed setting and requests the next, in this order: RF modules, headset, display, station mode,
 * icom aux 0 and 1, SA gains, rx button routing, passcodes, hardware version, composite firmware
 * version. finishAssembly detaches the listener and delivers the result. Only one request is
 * outstanding at a time, so the chain moves forward only as each expected response arrives.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.setting.BaseHeadset;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.IcomAuxSaGains;
import com.pelnetro.uv1g.model.setting.IcomAuxSettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.model.setting.RxButtonRouting;
import com.pelnetro.uv1g.model.setting.UpdateInfo;

public class BaseStationFactory implements ResponseListener {

  private DeviceHandler handler;
  private FactoryListener listener;
  private DeviceType deviceType;

  private BaseTxSettings[] txSettings;
  private BaseRxSettings[] rxSettings;
  private BaseHeadset baseHeadset;
  private DisplaySettings displaySettings;
  private BaseStationMode baseStationMode;
  /**
   * Two slots, matching the icom aux ids 0 and 1 that the chain requests.
   */
  private IcomAuxSettings[] icomAuxSettings = new IcomAuxSettings[2];
  private IcomAuxSaGains icomAuxSaGains;
  private RxButtonRouting rxButtonRouting;
  private PasscodeSettings passcodeSettings;

  private byte rfIndex;
  private byte txStart;
  private byte rxStart;
  private byte txCount;
  private byte rxCount;

  private byte hardwareVersion;
  private UpdateInfo updateInfo;

  public BaseStationFactory(final DeviceHandler handler,
      final FactoryListener listener, final DeviceType deviceType) {

    this.handler = handler;
    this.listener = listener;
    this.deviceType = deviceType;

    this.txCount = deviceType.getNumTxModules();
    this.rxCount = deviceType.getNumRxModules();
    this.txStart = deviceType.getIndexTxModules();
    this.rxStart = deviceType.getIndexRxModules();
    // Starting at the lower of the two first indices lets one walk cover both ranges; with tx
    // starting at 2 and rx at 0, requests begin at id 0.
    this.rfIndex = (byte) (Math.min(this.txStart, this.rxStart));

    this.txSettings = new BaseTxSettings[this.txCount];
    this.rxSettings = new BaseRxSettings[this.rxCount];
    handler.setResponseListener(this);

    // A device type with no RF modules skips straight to the headset request.
    if (this.txCount + this.rxCount > 0) {

      handler.requestRfModuleSettings(this.rfIndex);

    } else {

      handler.requestHeadsetSettings();

    }
  }

  private void finishAssembly() {

    this.handler.setResponseListener(null);
    final BaseStation baseStation = new BaseStation(this.deviceType,
        this.txSettings, this.rxSettings, this.baseHeadset,
        this.displaySettings, this.baseStationMode, this.icomAuxSettings,
        this.icomAuxSaGains, this.rxButtonRouting, this.passcodeSettings);
    baseStation.setUpdateInfo(this.updateInfo);
    baseStation.setDeviceHandler(this.handler);

    this.listener.takeDelivery(baseStation);

  }

  @Override
  public void handleResponse(final Response response) {

    int offset;

    switch (response.getId()) {

    case 1: // RF module settings

      final byte[] message = response.getMessage();
      final byte rfModuleId = message[0];

      // A module id can fall in the tx range, the rx range or both; an id in both fills both
      // arrays from the same message. Ids in a gap between the ranges are requested but stored
      // nowhere: with tx 0-1 and rx 4-5, ids 2 and 3 are discarded.
      if ((this.txStart <= rfModuleId)
          && (rfModuleId < this.txStart + this.txCount)) {

        offset = (rfModuleId - this.txStart);

        this.txSettings[offset] = new BaseTxSettings(response.getMessage());

      }

      if ((this.rxStart <= rfModuleId)
          && (rfModuleId < this.rxStart + this.rxCount)) {

        offset = (rfModuleId - this.rxStart);

        this.rxSettings[offset] = new BaseRxSettings(response.getMessage());

      }

      this.rfIndex++;

      // Module ids are requested up to the end of whichever of the tx and rx ranges ends last.
      // For example, tx 0-1 and rx 2-3 request ids 0, 1, 2, 3 and then stop.
      if (this.rfIndex < Math.max(this.txStart + this.txCount,
          this.rxStart + this.rxCount)) {

        this.handler.requestRfModuleSettings(this.rfIndex);

      } else {

        this.handler.requestHeadsetSettings();

      }

      break;

    case 10: // headset settings

      this.baseHeadset = new BaseHeadset(response.getMessage());

      this.handler.requestDisplaySettings();

      break;

    case 12: // display settings

      this.displaySettings = new DisplaySettings(
          response.getMessage());

      this.handler.requestBaseStationMode();

      break;

    case 19: // base station mode

      this.baseStationMode = new BaseStationMode(
          response.getMessage());

      // Asks for icom aux 0 first; its response triggers the request for 1.
      this.handler.requestIcomAuxSettings((byte) 0x00);

      break;

    case 15: // icom aux settings
      // The first message byte is the icom id and is used directly as the index into the two-slot
      // array.
      final byte icomId = response.getMessage()[0];

      this.icomAuxSettings[icomId] = new IcomAuxSettings(response
          .getMessage());

      // Id 0 leads to the request for 1; any other id moves the chain on to the SA gains.
      if (icomId == 0x00) {

        this.handler.requestIcomAuxSettings((byte) 0x01);

      } else {

        this.handler.requestIcomAuxSaGains();

      }

      break;

    case 34: // icom aux SA gains

      this.icomAuxSaGains = new IcomAuxSaGains(response
          .getMessage());

      this.handler.requestRxButtonRouting();

      break;

    case 102: // rx button routing

      this.rxButtonRouting = new RxButtonRouting(response
          .getMessage());

      this.handler.requestPasscodeSettings();

      break;

    case 17: // passcode settings

      this.passcodeSettings = new PasscodeSettings(response
          .getMessage());

      this.handler.requestHardwareVersion();

      break;

    case 103: // hardware version

      // Held only so the next step can pass it to UpdateInfo, which is why it is requested before
      // the firmware version.
      this.hardwareVersion = response.getMessage()[0];

      this.handler.requestCompositeFirmwareVersion();

      break;

    case 2: // composite firmware version

      this.updateInfo = new UpdateInfo(response
          .getMessage(), this.hardwareVersion);

      // all done
      this.finishAssembly();

      break;

    default:

      // No further request is sent here, so the chain does not advance on an unexpected response.
      Protocol.log("Unexpected response in BaseStationFactory", response);

    }

  }

  /**
   * Acknowledgements are ignored; only responses move assembly forward.
   */
  @Override
  public void handleAck(final byte ackedId) {
    // do nothing
  }

}
