/*
 * Builds an outgoing frame: four fixed lead bytes, the id, a 0x04 byte, the payload length at
 * bytes 6-7, the payload, then a two-byte checksum at the end.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

public class Request extends UsbData {

  public Request(byte messageId, byte ... message) {
    super(new byte[8 + message.length + 2]);
    data[0] = (byte)0x92;
    data[1] = (byte)0xE2;
    data[2] = (byte)0x22;
    data[3] = (byte)0x4A;
    data[4] = messageId;
    data[5] = (byte)0x04;
    ByteUtilities.putShortLE( (short)message.length,  data ,  6 );

    for (int i = 0; i < message.length; i++) {
      data[8 + i] = message[i];
    }
    
    // Checksum: two's complement of the payload byte sum, or of id/flag bytes when empty
    short sum = 0;
    if (message.length == 0) {
      sum = ByteUtilities.toShortLE(data, 4);
    }
    else {
      for (int i = 8; i < 8 + message.length; i++) {
        sum += (short)ByteUtilities.toUInt(data[i]);
      }
    }
    // For payload {1, 2} the sum is 3, so check is -3 (0xFFFD).
    short check = (short)(~sum + 1); 
    ByteUtilities.putShortLE(check, data, data.length - 2);
  }
  
}
