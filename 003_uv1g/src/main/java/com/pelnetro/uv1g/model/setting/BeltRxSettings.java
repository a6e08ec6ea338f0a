/*
 * Describes one belt pack receiver module (id, frequency, enabled flag, attenuation). It is parsed
 * from a message and serialized with a validity mask. The frequency field holds the wire value
 * divided by 1000: parsing divides and toBytes multiplies back. createDefaults builds one entry
 * per receiver module of the standard belt pack.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BeltRxSettings {

  public static final byte VALIDITY_FREQUENCY = 1;
  public static final byte VALIDITY_ENABLED = 2;
  public static final byte VALIDITY_ATTENUATION = 16;
  /**
   * Evaluates to 1|2|16 = 19; the bit values 4 and 8 are not defined here.
   */
  public static final byte VALIDITY_ALL = (byte) (
    VALIDITY_FREQUENCY | VALIDITY_ENABLED | VALIDITY_ATTENUATION
  );

  private byte moduleId;
  private int frequency;
  private boolean enabled;
  private byte attenuation;

  public static BeltRxSettings[] createDefaults() {
    final int NUM_RX = DeviceType.STD_BELT_PACK.getNumRxModules();
    final int INDEX = DeviceType.STD_BELT_PACK.getIndexRxModules();

    BeltRxSettings[] rxSettings = new BeltRxSettings[NUM_RX];

    for (int i = 0; i < NUM_RX; i++) {
      // Module ids run on from the device's first receiver index, and frequencies step by 1000
      // from 519000, so the second module gets 520000.
      rxSettings[i] = createDefault((byte) (INDEX + i), 519000 + (i * 1000));
    }

    return rxSettings;
  }

  public static BeltRxSettings createDefault(byte moduleId, int frequency) {
    // Defaults are enabled with attenuation 0.
    return new BeltRxSettings(moduleId, frequency, true, (byte) 0);
  }

  private BeltRxSettings() {
    // do nothing
  }

  public BeltRxSettings(
    byte moduleId,
    int frequency,
    boolean enabled,
    byte attenuation
  ) {
    this.moduleId = moduleId;
    this.frequency = frequency;
    this.enabled = enabled;
    this.attenuation = attenuation;
  }

  /**
   * The layout read here is id at 0, frequency int at 1, enabled at 5 and attenuation at 8.
   * Integer division drops the last three digits, so 519000999 becomes 519000.
   */
  public BeltRxSettings(byte[] message) {
    this.moduleId = message[0];
    this.frequency = ByteUtilities.toIntLE(message, 1) / 1000;
    this.enabled = ByteUtilities.toBool(message[5]);
    this.attenuation = message[8];
  }

  public byte getModuleId() {
    return moduleId;
  }

  public int getFrequency() {
    return frequency;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public byte getAttenuation() {
    return attenuation;
  }

  public byte[] toBytes() {
    return toBytes(VALIDITY_ALL);
  }

  /**
   * Writes ten bytes: id, validity, frequency int at 2, enabled at 6, byte 7 left 0, a fixed 0xFF
   * at 8 and attenuation at 9. The frequency must stay at or below 2147483 for frequency * 1000 to
   * fit in an int.
   */
  public byte[] toBytes(byte validity) {
    byte[] message = new byte[10];
    message[0] = moduleId;
    message[1] = validity;
    ByteUtilities.putIntLE(frequency * 1000, message, 2);
    message[6] = ByteUtilities.toByte(enabled);
    message[8] = (byte) 0xFF;
    message[9] = attenuation;
    return message;
  }

  @Override
  public String toString() {
    return moduleId + " " + frequency + " " + enabled + " " + attenuation;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof BeltRxSettings)) {
      return false;
    }
    BeltRxSettings other = (BeltRxSettings) object;
    return (
      moduleId == other.getModuleId() &&
      frequency == other.getFrequency() &&
      enabled == other.getEnabled() &&
      attenuation == other.getAttenuation()
    );
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + (int) moduleId;
    hash = 31 * hash + (int) frequency;
    hash = 31 * hash + (enabled ? 1 : 0);
    hash = 31 * hash + (int) attenuation;
    return hash;
  }
}
