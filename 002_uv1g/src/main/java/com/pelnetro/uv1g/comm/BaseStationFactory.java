/*
 * Reads a base station's full configuration from the device and hands the assembled BaseStation to
 * a FactoryListener. The constructor registers this object as response listener and sends the
 * first request, so creating one starts device traffic at once. Each response stores its parsed
 * setting and requests the next in a fixed chain: RF modules, headset, display, station mode, both
 * intercom aux entries, aux gains, receiver button routing, passcodes, hardware version, composite
 * firmware version, country flags and country rules. The country rules reply is the last step and
 * triggers assembly.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.setting.BaseHeadset;
import com.pelnetro.uv1g.model.setting.BaseRxSettings;
import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.model.setting.BaseTxSettings;
import com.pelnetro.uv1g.model.setting.CountryFlags;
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

	// Build the deliverables
	private DeviceType deviceType;
	private BaseTxSettings[] txSettings;
	private BaseRxSettings[] rxSettings;
	private BaseHeadset baseHeadset;
	private DisplaySettings displaySettings;
	private BaseStationMode baseStationMode;
	/**
	 * Two slots, indexed by the id carried in each intercom aux reply; the chain requests ids 0
	 * and 1 only.
	 */
	private IcomAuxSettings[] icomAuxSettings = new IcomAuxSettings[2];
	private IcomAuxSaGains icomAuxSaGains;
	private RxButtonRouting rxButtonRouting;
	private PasscodeSettings passcodeSettings;
	private byte rfIndex, txStart, rxStart, txCount, rxCount;
	/**
	 * Kept between replies because UpdateInfo needs it together with the later composite firmware
	 * reply.
	 */
	private byte hardwareVersion; // Only used to build the update info
	private UpdateInfo updateInfo;
	/**
	 * Default kept only until the country flags reply replaces it.
	 */
	private CountryFlags countryFlags = CountryFlags.OCTOBER_FIRST_DEFAULT;
	private byte countryRules = 0;

	public BaseStationFactory(DeviceHandler handler, FactoryListener listener, DeviceType deviceType) {
		this.handler = handler;
		this.listener = listener;
		this.deviceType = deviceType;

		txCount = deviceType.getNumTxModules();
		rxCount = deviceType.getNumRxModules();
		txStart = deviceType.getIndexTxModules();
		rxStart = deviceType.getIndexRxModules();
		// Polling starts at the lower start index. Example: tx at 0 with count 2 and rx at 2 with
		// count 4 requests ids 0 through 5.
		rfIndex = (byte) Math.min(txStart, rxStart);

		txSettings = new BaseTxSettings[txCount];
		rxSettings = new BaseRxSettings[rxCount];
		
		
		
		// Set this as the listener so we can react to responses	
		handler.setResponseListener(this);
		
		// Begin the chain of requests that fills in the fields
		if (txCount + rxCount > 0) {
			handler.requestRfModuleSettings(rfIndex);
		} else {
			// With no RF modules the chain goes straight to the headset settings.
			handler.requestHeadsetSettings();
		}
	}
	
	// Once all of the settings have been gathered, the base station
	// can be built
	private void finishAssembly() {
		// Cleared first so replies after this point no longer reach the factory.
		handler.setResponseListener(null);
		BaseStation baseStation = new BaseStation(
				deviceType, txSettings, rxSettings, baseHeadset,
				displaySettings, baseStationMode,
				icomAuxSettings, icomAuxSaGains, rxButtonRouting,
				passcodeSettings);
		
		// Inject all the remaining data
		baseStation.setUpdateInfo(updateInfo);
		baseStation.setCountryFlags(countryFlags);
		baseStation.setCountryRules(countryRules);
		// Programmers later fetch this handler from the base station to write settings back.
		baseStation.setDeviceHandler(handler);
		
		// Finally, send it out to its intended calling object
		listener.takeDelivery(baseStation);
	}
	
	public void handleResponse(Response response) {
		byte id = response.getId();
		byte[] message = response.getMessage();
		// Each response triggers the request for the next setting
		switch(id) {
		case Protocol.GET_RF_MODULE_SETTINGS:
			byte rfModuleId = message[0];
			int index;
			// Two separate checks, not else-if, so an id inside both ranges fills both arrays, and
			// an id inside neither is requested but not stored.
			if (txStart <= rfModuleId && rfModuleId < txStart + txCount) {
				// For example txStart 1 and module id 2 give index 1.
				index = rfModuleId - txStart;
				txSettings[index] = new BaseTxSettings(message);
			}
			if (rxStart <= rfModuleId && rfModuleId < rxStart + rxCount) {
				index = rfModuleId - rxStart;
				rxSettings[index] = new BaseRxSettings(message);
			}
			// The loop ends when rfIndex passes the end of the higher of the two ranges, so every
			// module is requested even when the ids do not start at 0 or leave a gap.
			rfIndex++;
			if (rfIndex < Math.max(txStart + txCount, rxStart + rxCount)) {
				handler.requestRfModuleSettings(rfIndex);
			} else {
				handler.requestHeadsetSettings();
			}
			break;
		case Protocol.GET_HEADSET_SETTINGS:
			baseHeadset = new BaseHeadset(message);
			handler.requestDisplaySettings();
			break;
		case Protocol.GET_DISPLAY_SETTINGS:
			displaySettings = new DisplaySettings(message);
			handler.requestBaseStationMode();
			break;
		case Protocol.GET_BASE_STATION_MODE:
			baseStationMode = new BaseStationMode(message);
			handler.requestIcomAuxSettings((byte) 0);
			break;
			
		case Protocol.GET_INTERCOM_AUX_SETTINGS:
			byte icomId = message[0];
			icomAuxSettings[icomId] = new IcomAuxSettings(message);
			// The reply for id 0 asks for id 1; any other id moves on to the aux gains.
			if (icomId == 0) {
				handler.requestIcomAuxSettings((byte) 1);
			} else {
				handler.requestIcomAuxSaGains();
			}
			break;
			
		case Protocol.GET_ICOM_AUX_GAIN_SETTINGS:
			icomAuxSaGains = new IcomAuxSaGains(message);
			handler.requestRxButtonRouting();
			break;
		case Protocol.GET_RX_BUTTON_ROUTING:
			rxButtonRouting = new RxButtonRouting(message);
			handler.requestPasscodeSettings();
			break;
		case Protocol.GET_PASSCODE_SETTINGS:
			passcodeSettings = new PasscodeSettings(message);
			handler.requestHardwareVersion();
			break;
		case Protocol.GET_HARDWARE_VERSION:
			hardwareVersion = message[0];
			handler.requestCompositeFirmwareVersion();
			break;
		case Protocol.GET_COMPOSITE_FW_VERSION:
			updateInfo = new UpdateInfo(message, hardwareVersion);
			handler.requestCountryFlags();
			break;
		case Protocol.GET_COUNTRY_FLAGS:
			countryFlags = new CountryFlags(message);
			handler.requestCountryRules();
			break;
		case Protocol.GET_COUNTRY_RULES:
			countryRules = message[0];
			finishAssembly();
			break;
		default:
			Protocol.log("Unexpected response in BaseStationFactory", response);
		}
	}

	/**
	 * Only reads are sent, so acknowledgements are ignored.
	 */
	public void handleAck(byte ackedId) {
		// No acknowledgements expected
	}
}
