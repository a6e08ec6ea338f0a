/*
 * Writes a base station's whole configuration back to the device through the handler it carries,
 * each acknowledgement triggering the next write. startProgram must run first: it registers the
 * listener, takes the settings arrays and sends the astronomy band flag. The order is
 * transmitters, receivers, headset, display, station mode, intercom aux entries, aux gains,
 * receiver button routing and passcodes, after which programming completion is signalled; an acked
 * id of -1 clears the listener and requests the lock status.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.IcomAuxSettings;

public class BaseStationProgrammer implements ResponseListener {
	private BaseStation baseStation;
	private BaseTxSettings[] txSettings;
	private BaseRxSettings[] rxSettings;
	private IcomAuxSettings[] ixSettings;
	private DeviceHandler handler;
	private boolean astroBand;
	
	/**
	 * Never reset, so an instance programs once.
	 */
	byte txCount = 0;
	byte rxCount = 0;
	byte ixCount = 0;

	public BaseStationProgrammer(BaseStation baseStation, boolean astroBand) {
		this.baseStation = baseStation;
		this.astroBand = astroBand;
	}
	
	public void startProgram() {
		handler = baseStation.getDeviceHandler();
		handler.setResponseListener(this, true);
		txSettings = baseStation.getTxSettings();
		rxSettings = baseStation.getRxSettings();
		ixSettings = baseStation.getIcomAuxSettings();
		handler.setAstronomyBandAllowed(ByteUtilities.toByte(astroBand));

	}
	
	protected void programComplete() {
		handler.setResponseListener(null);
		handler.requestRfModulesLockStatus();
	}

	public void handleResponse(Response response) {
	}

	public void handleAck(byte ackedId) {
		// Each acknowledgement triggers sending the next setting
		switch (ackedId) {
			case Protocol.SET_RF_MODULE_SETTINGS:
			case Protocol.SET_ASTRONOMY_BAND_ALLOWED:
				// Send each transmitter, then each receiver
				if (txCount < txSettings.length) { 
					handler.setRfModuleSettings(txSettings[txCount].toBytes());
					txCount++;
					
				} else if (rxCount < rxSettings.length) {
					handler.setRfModuleSettings(rxSettings[rxCount].toBytes());
					rxCount++;
				} else {
					handler.setHeadsetSettings(baseStation.getBaseHeadset().toBytes());
				}
				break;
			case Protocol.SET_HEADSET_SETTINGS:
				handler.setDisplaySettings(baseStation.getDisplaySettings().toBytes());
				break;
			case Protocol.SET_DISPLAY_SETTINGS:
				handler.setBaseStationMode(baseStation.getBaseStationMode().toBytes());
				break;
			// Station mode and aux acks share this logic: with two aux entries, the mode ack sends
			// ix[0], its ack sends ix[1], and the next sends the aux gains.
			case Protocol.SET_INTERCOM_AUX_SETTINGS:
				if (ixCount < ixSettings.length) {
					handler.setIcomAuxSettings(ixSettings[ixCount].toBytes());
					ixCount++;
				} else {
					handler.setIcomAuxSaGains(baseStation.getIcomAuxSaGains().toBytes());
				}
				break;
			case Protocol.SET_BASE_STATION_MODE:
				if (ixCount < ixSettings.length) {
					handler.setIcomAuxSettings(ixSettings[ixCount].toBytes());
					ixCount++;
				} else {
					handler.setIcomAuxSaGains(baseStation.getIcomAuxSaGains().toBytes());
				}
				break;
			// Passcodes are the last write.
			case Protocol.SET_PASSCODE_SETTINGS:
				handler.setProgrammingComplete();
				break;
			case Protocol.SET_ICOM_AUX_GAIN_SETTINGS:
				handler.setRxButtonRouting(baseStation.getRxButtonRouting().toBytes());
				break;
			case Protocol.SET_RX_BUTTON_ROUTING:
				handler.setPasscodeSettings(baseStation.getPasscodeSettings().toBytes());
				break;
			case -1: programComplete(); break;
			default:
				Protocol.log("Unexpected acked Id: " + ackedId);
		}
	}
}
