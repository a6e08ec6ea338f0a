/*
 * Collects the same details as DeviceInfoDialog without a window and passes one text report to a
 * Listener. Requests are chained, each reply sending the next one. A base station goes hardware,
 * FPGA, DSP 2, DSP 3, composite, microcontroller, DSP 0, DSP 1, country flags. A belt pack goes
 * model, button label 0, composite, microcontroller, DSP 0, DSP 1, country flags. The
 * country-flags reply calls maybeSetDeviceInfo, which reports once the version strings pass
 * realData. A device in bootloader or needing a firmware update gets a short status text instead,
 * and no requests are sent.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.ResponseListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;

public class DeviceInfoRetriever implements ResponseListener
{
   private static final String LINE_SEP = System.lineSeparator();

   /**
    * Reply texts stay null until their reply arrives. A field still null when the report is built
    * appears in it as "null".
    */
   private String beltIdLabel = null;
   private String serialNumLabel = null;
   private String hardwareLabel = null;
   private String euCapableLabel = null;
   private String beltModelLabel = null;
   private String compositeLabel = null;
   private String microLabel = null;
   private String fpgaLabel = null;
   private String txDspLabel = null;
   private String rxDspLabel = null;
   private String audioDspLabel = null;
   private String icomDspLabel = null;

   private Device device;
   /**
    * Cleared after the report so later country-flag replies cannot report again.
    */
   private Listener listener;
   private DeviceHandler handler;

   public DeviceInfoRetriever(Device device, Listener listener)
   {
      this.device = device;
      this.listener = listener;
      // In these cases the handler is never fetched, so handler stays null and no request chain
      // starts.
      if (device.inBootloader() || device.needsFwUpdate())
         reportIncompleteInfo();
      else {
         handler = device.getDeviceHandler();
         handler.setResponseListener(this);
         serialNumLabel = handler.getSerialNumber();
         if (device instanceof BaseStation)
            handler.requestHardwareVersion();
         else
            handler.requestBeltPackModelNumber();
      }
   }

   private void reportIncompleteInfo()
   {
      String connected = (device instanceof BaseStation)
                      ? "Connected Base Station"
                      : "Connected Belt Pack";
      // Bootloader takes precedence. The firmware-update text adds the device's update info as
      // compact JSON on the next line.
      if (device.inBootloader())
         listener.setDeviceInfo(connected + " is in bootloader.");
      else if (device.needsFwUpdate())
         listener.setDeviceInfo(connected + " needs a firmware update."
            + LINE_SEP + ByteUtilities.toJsonNotPretty(device.getUpdateInfo()));
   }

   /**
    * Reports the device info once, after all version strings hold real data.
    */
   private void maybeSetDeviceInfo()
   {
      // Base stations need six version strings to pass; belt packs need only microcontroller,
      // transmit and receive. If any fails, nothing is reported and no request is repeated.
      boolean ok = listener != null;
      ok = ok && realData(microLabel);
      ok = ok && realData(txDspLabel);
      ok = ok && realData(rxDspLabel);
      if (device instanceof BaseStation) {
         ok = ok && realData(fpgaLabel);
         ok = ok && realData(audioDspLabel);
         ok = ok && realData(icomDspLabel);
      }
      if (ok) {
         listener.setDeviceInfo(assembleDeviceInfo());
         listener = null; // report only once
      }
   }

   private boolean realData(String label)
   {
      // Null rejects, as does any text containing ".000." or ".100."; for example "2.000.5" fails
      // and "2.001.5" passes.
      return (label != null) && !label.contains(".000.")
                             && !label.contains(".100.");
   }

   /**
    * Each line pairs a padded caption with a field. The device's JSON follows, with "\n" inserted
    * after every "],".
    */
   private String assembleDeviceInfo()
   {
      if (device instanceof BaseStation) {
         return "Connected Base Station:" + LINE_SEP +
                "Serial Number      " + serialNumLabel + LINE_SEP +
                "Hardware Version   " + hardwareLabel + LINE_SEP +
                "EU Capable         " + euCapableLabel + LINE_SEP +
                "Composite Firmware " + compositeLabel + LINE_SEP +
                "Microcontroller    " + microLabel + LINE_SEP +
                "FPGA               " + fpgaLabel + LINE_SEP +
                "Transmitters       " + txDspLabel + LINE_SEP +
                "Receivers          " + rxDspLabel + LINE_SEP +
                "Audio              " + audioDspLabel + LINE_SEP +
                "Intercom           " + icomDspLabel + LINE_SEP +
                ByteUtilities.toJsonNotPretty(device)
                   .replaceAll("\\],", "],\n");
      } else {
         return "Connected Belt Pack:" + LINE_SEP +
                "Belt Pack Id       " + beltIdLabel + LINE_SEP +
                "Serial Number      " + serialNumLabel + LINE_SEP +
                "Model Number       " + beltModelLabel + LINE_SEP +
                "EU Capable         " + euCapableLabel + LINE_SEP +
                "Composite Firmware " + compositeLabel + LINE_SEP +
                "Microcontroller    " + microLabel + LINE_SEP +
                "Transmitters       " + txDspLabel + LINE_SEP +
                "Receivers          " + rxDspLabel + LINE_SEP +
                ByteUtilities.toJsonNotPretty(device)
                   .replaceAll("\\],", "],\n");
      }
   }

   @Override
   public void handleResponse(Response response)
   {
      byte id = response.getId();
      int length = response.getLength();
      byte[] message = response.getMessage();
      // Same id mapping as DeviceInfoDialog, but each case stores its value and then sends the
      // next request of the chain. A lost reply stops the chain, so no report is made.
      switch (id) {
         case 2:
            compositeLabel = ByteUtilities.toString(message, 0, length);
            handler.requestMicroCtrlFirmwareVersion();
            break;
         case 3:
            microLabel = ByteUtilities.toString(message, 0, length);
            handler.requestDspFirmwareVersion((byte) 0, (byte) 0);
            break;
         case 5:
            String version = ByteUtilities.toString(message, 2, length - 2);
            // A DSP index other than 0 to 3 sends no further request and ends the chain.
            switch (message[0]) {
               case 0:
                  txDspLabel = version;
                  handler.requestDspFirmwareVersion((byte) 1, (byte) 0);
                  break;
               case 1:
                  rxDspLabel = version;
                  // The receive DSP reply ends the DSP steps for both device types by asking for
                  // the country flags.
                  handler.requestCountryFlags();
                  break;
               case 2:
                  audioDspLabel = version;
                  handler.requestDspFirmwareVersion((byte) 3, (byte) 0);
                  break;
               case 3:
                  icomDspLabel = version;
                  // The intercom reply ends the base-only steps and joins the common chain at the
                  // composite version.
                  handler.requestCompositeFirmwareVersion();
                  break;
            }
            break;
         case 7:
            fpgaLabel = ByteUtilities.toStringNT(message, 0, length);
            handler.requestDspFirmwareVersion((byte) 2, (byte) 0);
            break;
         case 38:
            beltIdLabel = ByteUtilities.toString(message, 1, length - 1);
            handler.requestCompositeFirmwareVersion();
            break;
         case 103:
            hardwareLabel = (message[0] == 0) ? "V1.0" : "V2.0";
            handler.requestFpgaFirmwareVersion();
            break;
         case 104:
            beltModelLabel = ByteUtilities.toString(message, 0, length);
            handler.requestButtonIdLabel((byte) 0); // request first button label
            break;
         case 118:
            euCapableLabel = (message[1] == 1) ? "Yes" : "Not";
            // The country flags come last in both chains, so this is the only point where a report
            // can be made.
            maybeSetDeviceInfo();
            break;
         default:
            Protocol.log("Unexpected response in DeviceInfoDialog" + response);
            break;
      }
   }

   @Override
   public void handleAck(byte ackedId) {}

   /**
    * Receives either the status text or the full report. It is never called if the chain stalls or
    * a version fails realData.
    */
   public interface Listener {
      void setDeviceInfo(String deviceInfo);
   }
}
