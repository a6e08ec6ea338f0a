/*
 * Hands each request synchronously to a DeviceEngine and feeds every frame the engine returns back
 * through DeviceHandler's ack and response handling on the calling thread. The predicate lets a
 * test drop chosen requests without answer.
 */
package com.pelnetro.uv1g.comm;

import java.util.function.Predicate;

import uv1gstub.DeviceEngine;

/** A DeviceHandler wired straight to a device stand-in's engine; a request the filter refuses goes unanswered. */
class EngineHandler extends DeviceHandler {

  private final DeviceEngine engine;
  private final Predicate<Request> delivered;

  EngineHandler(DeviceEngine engine, Predicate<Request> delivered) {
    this.engine = engine;
    this.delivered = delivered;
  }

  @Override
  public void sendRequest(Request request) {
    if (!delivered.test(request)) return;
    for (byte[] frame : engine.onHostFrame(request.getData())) {
      Response response = new Response(frame);
      // A frame whose id parses as -1 is an ack, and the first payload byte is passed on as the
      // acked request id.
      if (response.getId() == -1) handleAck(response.getMessage()[0]); else handleResponse(response);
    }
  }

  @Override public void sendInsuredRequest(Request request) { sendRequest(request); }
  @Override public String getSerialNumber() { return engine.serial; }
  @Override public boolean isConnected() { return true; }
  @Override public void closeConnections() { }
  @Override public boolean handlesDevice(Object device) { return false; }
  @Override public Object getDevice() { return null; }
}
