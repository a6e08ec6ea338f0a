/*
 * Programs a belt pack through its own device handler, one write per acknowledgement: country
 * rules, astronomy band flag, scene 0, the single transmitter, then each receiver, then
 * programming completion. An acked id of -1 records the pack's id as its connected id and clears
 * the listener, without requesting any lock status. Counters are never reset, so an instance runs
 * once.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.setting.BeltRxSettings;
import com.pelnetro.uv1g.model.setting.BeltTxSettings;

public class BeltMiniProgrammer implements ResponseListener {
	private BeltPack beltPack;
	private BeltTxSettings txSettings;
	private BeltRxSettings[] rxSettings;
	private boolean astroBand;
	private DeviceHandler handler;
	private int rules;
	private byte txCount = 0;
	private byte rxCount = 0;

	public BeltMiniProgrammer(BeltPack beltPack, int rules, boolean astroBand, BeltRxSettings[] rxSettings, BeltTxSettings txSettings) {
		this.beltPack = beltPack;
		this.rules = rules;
		this.astroBand = astroBand;
		this.txSettings = txSettings;
		this.rxSettings = rxSettings;
	}
	
	public void startProgram() {
		handler = beltPack.getDeviceHandler();
		handler.setResponseListener(this, true);
		// The int is narrowed to its low 8 bits, so for example 260 is sent as 4.
		handler.setCountryRules((byte) rules);
	}
	
	protected void programComplete() {
		beltPack.setConnectedId(beltPack.getId());
		handler.setResponseListener(null);
	}

	public void handleResponse(Response response) {
	}

	public void handleAck(byte ackedId) {
		// Each acknowledgement triggers sending the next setting
		switch (ackedId) {
			case Protocol.SET_ASTRONOMY_BAND_ALLOWED:
				handler.setSceneToProgram((byte) 0);
				break;
			case Protocol.SET_RF_MODULE_SETTINGS:
			case Protocol.SET_SCENE_TO_PROGRAM:
				// With two receivers, the scene ack sends the transmitter, the next two send rx[0]
				// and rx[1], and the fourth signals completion.
				if (txCount < 1) { // A belt pack has a single transmitter
					handler.setRfModuleSettings(txSettings.toBytes((byte) 1));
					txCount++;
				} else if (rxCount < rxSettings.length) {
					handler.setRfModuleSettings(rxSettings[rxCount].toBytes((byte) 1));
					rxCount++;
				} else {
					handler.setProgrammingComplete();
				}
				break;
			case Protocol.SET_COUNTRY_RULES:
				handler.setAstronomyBandAllowed(ByteUtilities.toByte(astroBand));
				break;
			case -1: programComplete(); break;
			default:
				Protocol.log("Unexpected acked Id: " + ackedId);
		}
	}
}
