package com.pelnetro.uv1g.comm;

import java.util.zip.CRC32;

/**
 * CRC-32 of the image bytes fed in one at a time.
 */
public class CRC {

  private CRC32 crc32 = new CRC32();

  public void calcCRC(byte b) {
    crc32.update(b);
  }

  public long getCRC32() {
    return crc32.getValue();
  }
}
