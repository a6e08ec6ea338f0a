/*
 * Writes a belt pack's stored model to the device through a chain of requests, with each step
 * started by the previous acknowledgement or response. startProgram takes over the handler's
 * response listener and sends the astronomy-band setting. Its ack requests scene info, and the
 * device's scene count is then brought to the model's count one scene at a time. Scenes are
 * programmed in order, then the current scene, button label, display, passcode and 34 canned
 * labels are sent. A final programming-complete ack releases the listener.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.PreferenceManager;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Scene;
import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.SceneInfo;

import java.awt.Component;

public class BeltPackProgrammer implements ResponseListener {
	private BeltPack beltPack;
	private Component parent;
	private DeviceHandler handler;
	private Scene[] scenes;
	private CannedLabel[] cannedLabels;
	
	private byte numberOfScenes;
	/**
	 * Position in scenes; checkNumberOfScenes also uses it to pick the first scene once the counts
	 * match, so it must still be 0 at that point.
	 */
	private byte sceneIndex = 0;
	private byte canIndex = 0;

	public BeltPackProgrammer(BeltPack beltPack, Component parent) {
		this.beltPack = beltPack;
		this.parent = parent;
	}

	public void startProgram() {
		this.handler = beltPack.getDeviceHandler();
		this.handler.setResponseListener(this, true);
		
		scenes = beltPack.getScenes();
		cannedLabels = beltPack.getCannedLabels();
		
		handler.setAstronomyBandAllowed(ByteUtilities.toByte(PreferenceManager.getAstronomyBandAllowed()));
	}
	
	/**
	 * Moves to the next scene. After the last one it retakes the response listener so the
	 * following acks reach handleAck, then sends the current scene, whose ack 106 starts the
	 * settings chain.
	 */
	public void sceneComplete() {
		sceneIndex++;
		if (sceneIndex < scenes.length) {
			new SceneProgrammer(sceneIndex, scenes[sceneIndex], handler, this, parent);
		} else {
			handler.setResponseListener(this, true);
			handler.setCurrentScene(beltPack.getCurrentScene());
		}
	}
	
	protected void programComplete() {
		beltPack.setConnectedId(beltPack.getId());
		handler.setResponseListener(null);
	}

	public void handleResponse(Response response) {
		byte id = response.getId();
		response.getLength();
		byte[] message = response.getMessage();
		switch (id) {
		
		case 105: // scene info
			SceneInfo sceneInfo = new SceneInfo(message);
			numberOfScenes = sceneInfo.getNumberOfScenes();
			checkNumberOfScenes();
			break;
			
		case 110: // add scene
		case 111: // remove scene
			if (message[0] == 0) {
				numberOfScenes = message[1];
				checkNumberOfScenes();
			} else {
				Protocol.log("Failed to add or remove scene!");
			}
			break;

		default:
			Protocol.log("Unexpected response in BeltPackProgrammer", response);
		}
	}
	
	private void checkNumberOfScenes() {
		// Changes the device by one scene per call and waits for the add/remove response to call
		// back here; e.g. device 5, model 3: remove index 4, then index 3, then the counts match
		// and scene 0 is programmed.
		if (numberOfScenes > scenes.length) {
			handler.requestRemoveScene((byte) (numberOfScenes - 1));
		} else if (numberOfScenes < scenes.length) {
			handler.requestAddScene(numberOfScenes);
		} else {
			new SceneProgrammer(sceneIndex, scenes[sceneIndex], handler, this, parent);
		}
	}

	public void handleAck(byte ackedId) {
		switch(ackedId) {
		
		case 110: // add scene
		case 111: // remove scene
			break;
		
		case 112: // set astronomy band allowed
			handler.requestSceneInfo();
			break;
		case 105: // scene info
			break;
		case 106: // set current scene
			handler.setButtonIdLabel(beltPack.getBeltPackId().toBytes());
			break;
		case 37: // set button id label
			handler.setDisplaySettings(beltPack.getDisplaySettings().toBytes());
			break;
		case 11: // set display settings
			handler.setPasscodeSettings(beltPack.getPasscodeSettings().toBytes());
			break;
		case 16: // set passcode settings
			handler.setCannedLabel(cannedLabels[canIndex].toBytes());
			break;
		case 61: // set canned label
			canIndex++;
			// One label is sent per ack, indices 0 to 33; the 34th ack sends programming complete
			// instead.
			if (canIndex < 34) {
				handler.setCannedLabel(cannedLabels[canIndex].toBytes());
			} else {
				handler.setProgrammingComplete();
			}
			break;
		case -1: // programming complete
			programComplete();
			break;
			
		default:
			Protocol.log("Unexpected acked Id: " + ackedId);
		}		
	}
}
