/*
 * Writes a BaseStation's settings back to its device, sending one setting for each acknowledgement
 * received. startProgram registers this as the handler's response listener and sends the astronomy
 * band preference. From then on, the ack id passed to handleAck selects the next write: tx
 * modules, rx modules, headset, display, station mode, icom aux entries, SA gains, rx button
 * routing, passcodes and a programming-complete message. An ack of -1 ends the sequence by
 * detaching the listener and requesting the RF modules' lock status.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.PreferenceManager;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.IcomAuxSettings;

import java.awt.Component;

public class BaseStationProgrammer implements ResponseListener {

  private BaseStation baseStation;
  private Component parent;
  private DeviceHandler handler;

  private BaseTxSettings[] txSettings;
  private BaseRxSettings[] rxSettings;
  private IcomAuxSettings[] ixSettings;

  /**
   * Number of entries already sent from each array; they advance only inside handleAck and are not
   * reset by startProgram.
   */
  byte txCount = 0;
  byte rxCount = 0;
  byte ixCount = 0;

  public BaseStationProgrammer(final BaseStation baseStation, final Component parent) {

    this.baseStation = baseStation;
    this.parent = parent;

  }

  public void startProgram() {

    this.handler = this.baseStation.getDeviceHandler();
    this.handler.setResponseListener(this,true);

    this.txSettings = this.baseStation.getTxSettings();
    this.rxSettings = this.baseStation.getRxSettings();

    this.ixSettings = this.baseStation.getIcomAuxSettings();

    // This write opens the sequence; nothing more is sent until an acknowledgement arrives.
    this.handler.setAstronomyBandAllowed(ByteUtilities.toByte(PreferenceManager.getAstronomyBandAllowed()));

  }

  private void programComplete() {
    this.handler.setResponseListener(null);
    this.handler.requestRfModulesLockStatus();
  }

  @Override
  public void handleResponse(final Response response) {
    // not used
  }

  @Override
  public void handleAck(final byte ackedId) {

    // each acknowledgement triggers the next setting to be sent
    switch(ackedId) {
    // Acks 112 and 0 share one branch that sends all tx modules, then all rx modules, then the
    // headset. With two tx and two rx modules, four module writes go out and the headset goes on
    // the fifth such ack.
    case 112:
    case 0:
      if(this.txCount < this.txSettings.length) {

        this.handler.setRfModuleSettings(this.txSettings[this.txCount].toBytes());
        ++this.txCount;

      } else if(this.rxCount < this.rxSettings.length) {

        this.handler.setRfModuleSettings(this.rxSettings[this.rxCount].toBytes());
        ++this.rxCount;

      } else {

        this.handler.setHeadsetSettings(this.baseStation.getBaseHeadset().toBytes());

      }
      break;

    case 9:
      this.handler.setDisplaySettings(this.baseStation.getDisplaySettings().toBytes());
      break;

    case 11:
      this.handler.setBaseStationMode(this.baseStation.getBaseStationMode().toBytes());
      break;

    // Entered once after the station mode ack and again after each icom aux write; with two
    // entries, both are sent before the SA gains.
    case 13:
    case 18:
      if(this.ixCount < this.ixSettings.length) {

        this.handler.setIcomAuxSettings(this.ixSettings[this.ixCount].toBytes());
        ++this.ixCount;

      } else {

        this.handler.setIcomAuxSaGains(this.baseStation.getIcomAuxSaGains().toBytes());

      }
      break;

    case 33:
      this.handler.setRxButtonRouting(this.baseStation.getRxButtonRouting().toBytes());
      break;

    case 101:
      this.handler.setPasscodeSettings(this.baseStation.getPasscodeSettings().toBytes());
      break;

    case 16:
      this.handler.setProgrammingComplete();
      break;

    // The byte -1 marks the end of programming.
    case -1:
      this.programComplete();
      break;

    // Nothing is sent for an unknown ack, so the sequence stops here.
    default:
      Protocol.log("Unexpected acked Id: " + ackedId);
      break;
    }

  }

}
