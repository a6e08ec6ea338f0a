/*
 * Callbacks for firmware version reports, an expected reboot, and the error or success outcome of
 * an upload, keyed by a device type byte.
 */
package com.pelnetro.uv1g.comm;

public interface FirmwareListener 
{
    public void handleHardwareVersion(String hardwareVersion);
    public void handleCompositeFirmwareVersion(String compositeVersion);
    public void handleMicroCtrlFirmwareVersion(String microFirmwareVersion);
    public void handleFpgaFirmwareVersion(String fpgaVersion);
    public void handleDspFirmwareVersion(byte deviceType, byte dspIndexes, String dspVersion);
    public void expectReboot();
    public void handleUploadError(byte deviceId, Throwable e);
    public void handleUploadComplete(byte deviceId, boolean success);
}
