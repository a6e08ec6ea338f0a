/*
 * Callbacks that report the device's hardware and firmware versions, an expected reboot, and the
 * error or completion of an upload.
 */
package com.pelnetro.uv1g.comm;

public interface FirmwareListener {
  void handleHardwareVersion(String value);
  void handleCompositeFirmwareVersion(String value);
  void handleBaselineCompositeVersion(String value);
  void handleMicroCtrlFirmwareVersion(String value);
  void handleFpgaFirmwareVersion(String value);
  void handleDspFirmwareVersion(byte deviceId1, byte deviceId2, String value);
  void expectReboot();
  void handleUploadError(byte deviceId, Throwable e);
  void handleUploadComplete(byte deviceId, boolean restart);
}
