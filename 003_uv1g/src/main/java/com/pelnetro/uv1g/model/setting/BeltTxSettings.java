/*
 * Describes a belt pack transmitter module (id, frequency, power). It is parsed from a message and
 * serialized with a validity mask, and the frequency field holds the wire value divided by 1000.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BeltTxSettings {

  public static final byte VALIDITY_FREQUENCY = 1;
  public static final byte VALIDITY_POWER = 4;
  /**
   * Evaluates to 1|4 = 5; bit value 2 is not defined here.
   */
  public static final byte VALIDITY_ALL = (byte) (
    VALIDITY_FREQUENCY | VALIDITY_POWER
  );

  private byte moduleId;
  private int frequency;
  private byte power;

  /**
   * The default uses module id 0 and power 1.
   */
  public static BeltTxSettings createDefault(int frequency) {
    return new BeltTxSettings((byte) 0, frequency, (byte) 1);
  }

  private BeltTxSettings() {
    // do nothing
  }

  public BeltTxSettings(byte moduleId, int frequency, byte power) {
    this.moduleId = moduleId;
    this.frequency = frequency;
    this.power = power;
  }

  /**
   * Reads id at 0, the frequency int at 1 and power at 6; byte 5 is skipped. Integer division
   * drops the last three digits.
   */
  public BeltTxSettings(byte[] message) {
    this.moduleId = message[0];
    this.frequency = ByteUtilities.toIntLE(message, 1) / 1000;
    this.power = message[6];
  }

  public byte getModuleId() {
    return moduleId;
  }

  public int getFrequency() {
    return frequency;
  }

  public byte getPower() {
    return power;
  }

  public byte[] toBytes() {
    return toBytes(VALIDITY_ALL);
  }

  /**
   * Ten bytes: id, validity, frequency int at 2, fixed 0xFF at 6, power at 7 and fixed 0xFF at 8
   * and 9. The frequency must stay at or below 2147483 for the multiply to fit in an int.
   */
  public byte[] toBytes(byte validity) {
    byte[] message = new byte[10];
    message[0] = moduleId;
    message[1] = validity;
    ByteUtilities.putIntLE(frequency * 1000, message, 2);
    message[6] = (byte) 0xFF;
    message[7] = power;
    message[8] = (byte) 0xFF;
    message[9] = (byte) 0xFF;
    return message;
  }

  @Override
  public String toString() {
    return moduleId + " " + frequency + " " + power;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BeltTxSettings)) {
      return false;
    }
    BeltTxSettings other = (BeltTxSettings) object;
    return (
      moduleId == other.getModuleId() &&
      frequency == other.getFrequency() &&
      power == other.getPower()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) moduleId;
    hash = 31 * hash + (int) frequency;
    hash = 31 * hash + (int) power;
    return hash;
  }
}
