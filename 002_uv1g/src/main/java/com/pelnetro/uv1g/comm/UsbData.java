package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

/**
 * One frame: four sync bytes, id, type, LE payload length, payload, LE checksum. Nothing is read
 * when it is built, since Request fills the bytes afterwards.
 */
public class UsbData {

  public static final byte START_PACKET_RDY_BP = 22;
  public static final byte IMAGE_FRAME_ACK = 23;
  public static final byte IMAGE_COMPLETE_ACK = 24;
  public static final byte IMAGE_ACK = 78;

  protected byte[] data;

  public UsbData(byte[] data) {
    this.data = data;
  }

  public byte getId() {
    return data[4];
  }

  public int getLength() {
    return ByteUtilities.toUShortLE(data, 6);
  }

  public byte[] getMessage() {
    byte[] message = new byte[getLength()];
    System.arraycopy(data, 8, message, 0, message.length);
    return message;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public String toString() {
    return ByteUtilities.toHexString(data);
  }
}
