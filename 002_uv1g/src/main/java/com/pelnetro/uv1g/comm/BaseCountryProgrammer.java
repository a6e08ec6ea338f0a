/*
 * Sets a base station's country rules through its device handler, one reply at a time.
 * startProgram registers this object as listener and asks for the current rules; a matching value
 * ends the session, otherwise the country flags are requested. Only if the flags allow the
 * requested country are the new rules sent, and their acknowledgement signals programming
 * complete. Ending clears the listener and requests the RF module lock status.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.setting.CountryFlags;

public class BaseCountryProgrammer implements ResponseListener {
	private BaseStation baseStation;
	private DeviceHandler handler;
	private byte requestedCountry = 0;

	public BaseCountryProgrammer(BaseStation baseStation, byte requestedCountry) {
		this.baseStation = baseStation;
		this.requestedCountry = requestedCountry;
	}
	
	public void startProgram() {
		handler = baseStation.getDeviceHandler();
		handler.setResponseListener(this, true);
		handler.requestCountryRules();
	}
	
	private void programComplete() {
		handler.setResponseListener(null);
		handler.requestRfModulesLockStatus();
	}

	public void handleResponse(Response response) {
		switch (response.getId()) {
			case Protocol.GET_COUNTRY_FLAGS:
				// Check for country rules acceptance
				CountryFlags countryFlags = new CountryFlags(response.getMessage());
				// Unsupported country: stop without sending the new rules.
				if (!countryFlags.isCapable(requestedCountry)) {
					programComplete();
					return;
				}
				handler.setCountryRules(requestedCountry);
				break;
			case Protocol.GET_COUNTRY_RULES:
				// Verify rules successfully set
				byte currentCountry = response.getMessage()[0];
				// For example requested 3 and current 3 means nothing is left to change.
				if (currentCountry == requestedCountry) {
					programComplete();
					return;
				}
				handler.requestCountryFlags();
				break;
			default:
				Protocol.log("Unexpected response in BaseCountryProgrammer", response);
		}
	}

	public void handleAck(byte ackedId) {
		switch (ackedId) {
			case Protocol.GET_COUNTRY_RULES: break;
			case Protocol.GET_COUNTRY_FLAGS: break;
			case Protocol.SET_COUNTRY_RULES:
				handler.setProgrammingComplete();
				break;
			// An acked id of -1 ends the session.
			case -1: programComplete(); break;
			default:
				Protocol.log("Unexpected acked Id in BaseCountryProgrammer: " + ackedId);
		}
	}
}
