/*
 * Holds a belt pack's earphone mode, microphone gain and minimum volume. They are parsed from a
 * message and serialized with a validity mask. DEFAULT uses mode 1, gain 25 and minimum volume
 * DEF_MIN_VOL.
 */
package com.pelnetro.uv1g.model.setting;

public class BeltHeadset {

  public static final byte DEF_MIN_VOL = 0;

  public static final BeltHeadset DEFAULT = new BeltHeadset(
    (byte) 0x01,
    (byte) 25,
    DEF_MIN_VOL
  );

  /**
   * These bits mark which fields of an outgoing message apply. VALIDITY_ALL is 2|4|8 = 14, and bit
   * value 1 is not defined here.
   */
  public static final byte VALIDITY_EARPHONE_MODE = 2;
  public static final byte VALIDITY_MIC_GAIN = 4;
  public static final byte VALIDITY_MIN_VOLUME = 8;
  public static final byte VALIDITY_ALL =
    (byte) (
      VALIDITY_EARPHONE_MODE | VALIDITY_MIC_GAIN | VALIDITY_MIN_VOLUME
    );

  private byte earphoneMode;
  private byte micGain;
  private byte minVolume;

  private BeltHeadset() {
    // do nothing
  }

  public BeltHeadset(byte earphoneMode, byte micGain, byte minVolume) {
    this.earphoneMode = earphoneMode;
    this.micGain = micGain;
    this.minVolume = minVolume;
  }

  /**
   * The fields sit at bytes 1 to 3 here, while toBytes writes them at bytes 2 to 4, after the
   * validity byte and a fixed 0xFF.
   */
  public BeltHeadset(byte[] message) {
    this.earphoneMode = message[1];
    this.micGain = message[2];
    this.minVolume = message[3];
  }

  public byte getEarphoneMode() {
    return earphoneMode;
  }

  public byte getMicGain() {
    return micGain;
  }

  public byte getMinVolume() {
    return minVolume;
  }

  public byte[] toBytes() {
    return toBytes(VALIDITY_ALL);
  }

  /**
   * Builds five bytes: the caller's validity mask, a fixed 0xFF, then mode, gain and minimum
   * volume. toBytes() passes VALIDITY_ALL so every field is marked.
   */
  public byte[] toBytes(byte validity) {
    byte[] message = new byte[5];
    message[0] = validity;
    message[1] = (byte) 0xFF;
    message[2] = earphoneMode;
    message[3] = micGain;
    message[4] = minVolume;
    return message;
  }

  @Override
  public String toString() {
    return earphoneMode + " " + micGain + " " + minVolume;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BeltHeadset)) {
      return false;
    }
    BeltHeadset other = (BeltHeadset) object;
    return (
      earphoneMode == other.getEarphoneMode() &&
      micGain == other.getMicGain() &&
      minVolume == other.getMinVolume()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) earphoneMode;
    hash = 31 * hash + (int) micGain;
    hash = 31 * hash + (int) minVolume;
    return hash;
  }
}
