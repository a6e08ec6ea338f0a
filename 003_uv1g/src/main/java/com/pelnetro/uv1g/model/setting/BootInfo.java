/*
 * Decodes three bytes into the device type, whether the bootloader or the application is running,
 * and the bootloader's download state.
 */
package com.pelnetro.uv1g.model.setting;

public class BootInfo {

  public static final byte TYPE_BASE_STATION = 0;
  public static final byte TYPE_BELT_PACK = 1;

  public static final byte EXECUTING_BOOTLOADER = 0;
  public static final byte EXECUTING_APPLICATION = 1;

  public static final byte NOT_IN_BOOTLOADER = 0;
  public static final byte DOWNLOAD_NOT_REQUESTED = 1;
  public static final byte DOWNLOAD_REQUESTED = 2;
  public static final byte DOWNLOAD_IN_PROGRESS = 3;
  public static final byte DOWNLOAD_INTERRUPTED = 4;
  public static final byte DOWNLOAD_INVALID = 5;

  private byte type;
  private byte executing;
  private byte bootState;

  public BootInfo(byte[] message) {
    this.type = message[0];
    this.executing = message[1];
    this.bootState = message[2];
  }

  /**
   * Matches exactly, so a type other than 0 or 1 makes both isBaseStation and isBeltPack false.
   */
  public boolean isBaseStation() {
    return this.type == TYPE_BASE_STATION;
  }

  public boolean isBeltPack() {
    return this.type == TYPE_BELT_PACK;
  }

  /**
   * Only executing value 0 counts as the bootloader; any other value, not just 1, reads as not in
   * it.
   */
  public boolean inBootloader() {
    return this.executing == EXECUTING_BOOTLOADER;
  }

  /**
   * Returned raw, for comparison against the codes NOT_IN_BOOTLOADER through DOWNLOAD_INVALID.
   */
  public byte getBootState() {
    return this.bootState;
  }
}
