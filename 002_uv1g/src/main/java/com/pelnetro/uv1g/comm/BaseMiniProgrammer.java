/*
 * Writes a chosen subset of base station settings: startProgram sends the astronomy band flag, and
 * each later acknowledgement sends the next transmitter, then receiver, module settings, then
 * signals programming complete. The counters are never reset, so an instance runs one session.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;

public class BaseMiniProgrammer implements ResponseListener {
	private byte txCount = 0;
	private byte rxCount = 0;
	
	private DeviceHandler handler;
	private boolean astroBand;
	private BaseTxSettings[] txSettings;
	private BaseRxSettings[] rxSettings;

	public BaseMiniProgrammer(DeviceHandler handler, boolean astroBand, 
			BaseTxSettings[] txSettings, BaseRxSettings[] rxSettings) {
		this.handler = handler;
		this.astroBand = astroBand;
		this.txSettings = txSettings;
		this.rxSettings = rxSettings;
	}
	
	public void startProgram() {
		handler.setResponseListener(this, true);
		handler.setAstronomyBandAllowed(ByteUtilities.toByte(astroBand));

	}
	
	private void programComplete() {
		handler.setResponseListener(null);
		handler.requestRfModulesLockStatus();
	}

	public void handleResponse(Response response) {
		// No responses expected when altering specific settings
	}

	public void handleAck(byte ackedId) {
		switch (ackedId) {
			case Protocol.SET_RF_MODULE_SETTINGS:
			case Protocol.SET_ASTRONOMY_BAND_ALLOWED:
				// Send each transmitter, then each receiver, then finish
				if (txCount < txSettings.length) { 
					handler.setRfModuleSettings(txSettings[txCount].toBytes((byte) 1));
					txCount++;
					
				} else if (rxCount < rxSettings.length) {
					handler.setRfModuleSettings(rxSettings[rxCount].toBytes((byte) 1));
					rxCount++;
				} else {
					handler.setProgrammingComplete();
				}
				break;
			// An acked id of -1 clears the listener and requests the lock status.
			case -1: programComplete(); break;
			default:
				Protocol.log("Unexpected acked Id: " + ackedId);
		}
	}
}
