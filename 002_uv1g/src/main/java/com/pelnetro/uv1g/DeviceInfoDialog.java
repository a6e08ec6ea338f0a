/*
 * Shows the serial number, hardware and firmware details of a base station or belt pack in a
 * dialog with a Close button. The constructor registers the dialog as the device handler's
 * response listener, builds header labels for the device type, and lays each header beside its
 * data label. addWiring then fills the serial number at once and sends every version request
 * without waiting. handleResponse fills the label matching each reply's id, so a label stays blank
 * until its reply arrives.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.DeviceHandler;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.comm.Response;
import com.pelnetro.uv1g.comm.ResponseListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.ByteUtilities;
import com.pelnetro.uv1g.model.Device;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeviceInfoDialog extends BaseDialog implements ResponseListener
{
   private enum Key {
      BASE_TITLE, BELT_TITLE, BASE_HEADERS, BELT_HEADERS
   }

   private static final I18N INTL = new I18N(DeviceInfoDialog.class);
   private static final String BASE_TITLE =
                               INTL.getString(Key.BASE_TITLE);
   private static final String BELT_TITLE =
                               INTL.getString(Key.BELT_TITLE);
   private static final String[] BASE_HEADERS =
                               INTL.getSArray(Key.BASE_HEADERS);
   private static final String[] BELT_HEADERS =
                               INTL.getSArray(Key.BELT_HEADERS);

   private JLabel beltIdLabel = new JLabel();
   private JLabel serialNumLabel = new JLabel();
   private JLabel hardwareLabel = new JLabel();
   private JLabel beltModelLabel = new JLabel();
   private JLabel euCapableLabel = new JLabel();
   private JLabel compositeLabel = new JLabel();
   private JLabel microLabel = new JLabel();
   private JLabel fpgaLabel = new JLabel();
   private JLabel txDspLabel = new JLabel();
   private JLabel rxDspLabel = new JLabel();
   private JLabel audioDspLabel = new JLabel();
   private JLabel icomDspLabel = new JLabel();

   /**
    * Data labels for base stations, in the same order as BASE_HEADERS. The layout loop indexes
    * this array by header position, so it needs at least as many entries as there are headers.
    */
   private JLabel[] baseLabels = {serialNumLabel, hardwareLabel, euCapableLabel,
                                  compositeLabel, microLabel, fpgaLabel,
                                  txDspLabel, rxDspLabel, audioDspLabel,
                                  icomDspLabel};

   /**
    * Data labels for belt packs, ordered like BELT_HEADERS under the same rule. Several labels are
    * shared with baseLabels, but a dialog lays out only one of the two arrays.
    */
   private JLabel[] beltLabels = {beltIdLabel, serialNumLabel, beltModelLabel,
                                  euCapableLabel, compositeLabel, microLabel,
                                  txDspLabel, rxDspLabel};

   private JLabel[] headerLabels;

   private Device device;
   private DeviceHandler handler;

   public DeviceInfoDialog(Window owner, Device device)
   {
      // Any device that is not a BaseStation gets the belt-pack title, headers and labels.
      super(owner, (device instanceof BaseStation) ? BASE_TITLE : BELT_TITLE);
      this.device = device;
      handler = device.getDeviceHandler();
      // Registered before addWiring sends its requests, so their replies come to handleResponse.
      handler.setResponseListener(this);
      // Must run before layoutComponents, because createMainBox reads headerLabels and takes its
      // strut width from the first one.
      createComponents();
      layoutComponents();
      addWiring();
      setLocationRelativeTo(owner);
      // F1 opens the help topic for this dialog.
      OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.DEVICEINFODIALOG);
   }

   @Override
   public void handleResponse(Response response)
   {
      byte id = response.getId();
      int length = response.getLength();
      byte[] message = response.getMessage();
      switch (id) {
         case 2:
            // Text replies are read from offset 0 over the reported length, not the whole message
            // array.
            compositeLabel.setText(ByteUtilities.toString(message, 0, length));
            break;
         case 3:
            microLabel.setText(ByteUtilities.toString(message, 0, length));
            break;
         case 5:
            // Byte 0 selects the DSP (0 transmit, 1 receive, 2 audio, 3 intercom), and the version
            // text is read from offset 2 with length minus 2. An unlisted DSP index leaves every
            // label unchanged.
            String version = ByteUtilities.toString(message, 2, length - 2);
            switch (message[0]) {
               case 0:
                  txDspLabel.setText(version);
                  break;
               case 1:
                  rxDspLabel.setText(version);
                  break;
               case 2:
                  audioDspLabel.setText(version);
                  break;
               case 3:
                  icomDspLabel.setText(version);
                  break;
            }
            break;
         case 7:
            fpgaLabel.setText(ByteUtilities.toStringNT(message, 0, length));
            break;
         case 38:
            // The first byte of the button-id reply is skipped.
            beltIdLabel.setText(ByteUtilities.toString(message, 1, length - 1));
            break;
         case 103:
            // Byte 0 equal to zero shows V1.0, and any other value shows V2.0.
            String hardware = (message[0] == 0) ? "V1.0" : "V2.0";
            hardwareLabel.setText(hardware);
            break;
         case 104:
            beltModelLabel.setText(ByteUtilities.toString(message, 0, length));
            break;
         case 118:
            // The flag is taken from the second byte: 1 shows "Yes", and any other value shows
            // "Not".
            euCapableLabel.setText((message[1] == 1) ? "Yes" : "Not");
            break;
         default:
            Protocol.log("Unexpected response in DeviceInfoDialog" + response);
            break;
      }
   }

   @Override
   public void handleAck(byte ackedId) {}

   /**
    * The requests are sent back to back, and each reply maps to its own label, so replies may
    * arrive in any order. Both device types ask for composite, microcontroller, DSP 0 and 1, and
    * country flags. Base stations also ask for hardware, FPGA and DSP 2 and 3, and belt packs for
    * model number and button label 0.
    */
   private void addWiring()
   {
      serialNumLabel.setText(handler.getSerialNumber());
      handler.requestCompositeFirmwareVersion();
      handler.requestMicroCtrlFirmwareVersion();
      handler.requestDspFirmwareVersion((byte) 0, (byte) 0);
      handler.requestDspFirmwareVersion((byte) 1, (byte) 0);
      if (device instanceof BaseStation) {
         handler.requestHardwareVersion();
         handler.requestFpgaFirmwareVersion();
         handler.requestDspFirmwareVersion((byte) 2, (byte) 0);
         handler.requestDspFirmwareVersion((byte) 3, (byte) 0);
      } else {
         handler.requestBeltPackModelNumber();
         handler.requestButtonIdLabel((byte) 0); // request first button label
      }
      handler.requestCountryFlags();
   }

/*------------------------------------------------------------------------*\
                           G U I   B u i l d i n g
\*------------------------------------------------------------------------*/

   private void createComponents()
   {
      String[] headers = device instanceof BaseStation ? BASE_HEADERS
                                                       : BELT_HEADERS;
      headerLabels = new JLabel[headers.length];
      for (int i = 0; i < headers.length; i++)
         headerLabels[i] = new JLabel(headers[i]);
      LayoutHelpers.matchSize(headerLabels);
   }

   private void layoutComponents()
   {
      stdLayout(createMainBox(), stdCloseButton());
   }

   private JPanel createMainBox()
   {
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = LayoutHelpers.standardGBC();
      gbc.gridy = 0;
      JLabel[] dataLabels = device instanceof BaseStation ? baseLabels
                                                          : beltLabels;
      for (int i = 0; i < headerLabels.length; i++) {
         panel.add(headerLabels[i], gbc);
         panel.add(dataLabels[i], gbc);
         gbc.gridy++;
      }
      // The loop has already moved gridy past the last pair, so the two struts fill the row below
      // it, each as wide as the first header.
      final int WIDTH = headerLabels[0].getPreferredSize().width;
      panel.add(LayoutHelpers.horzStrut(WIDTH), gbc);
      panel.add(LayoutHelpers.horzStrut(WIDTH), gbc);
      // Pads a grid of two columns by one row per header.
      LayoutHelpers.padGridBag(panel, 2, headerLabels.length);
      // The panel is named from the device's simple class name with a leading underscore.
      panel.setName("_" + device.getClass().getSimpleName());
      return panel;
   }
}
