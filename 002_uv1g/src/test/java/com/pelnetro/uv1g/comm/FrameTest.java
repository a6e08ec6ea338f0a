/*
 * Pins the bytes Request builds, the payload Response cuts out and the value CRC computes, using
 * fixed byte vectors.
 */
package com.pelnetro.uv1g.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The frames Request builds and Response parses, and the image CRC. */
class FrameTest {

  private static byte[] bytes(int... values) {
    byte[] b = new byte[values.length];
    for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
    return b;
  }

  @Test
  void requestBuildsFramesWithChecksum() {
    // Each frame is the header 92 E2 22 4A, the id, 0x04, a little-endian payload length, the
    // payload and two checksum bytes.
    assertArrayEquals(bytes(0x92, 0xE2, 0x22, 0x4A, 0x0A, 0x04, 0, 0, 0xF6, 0xFB),
        new Request((byte) 0x0A).getData());
    assertArrayEquals(bytes(0x92, 0xE2, 0x22, 0x4A, 0x01, 0x04, 2, 0, 0x01, 0xFF, 0x00, 0xFF),
        new Request((byte) 0x01, (byte) 0x01, (byte) 0xFF).getData());
    assertArrayEquals(bytes(0x92, 0xE2, 0x22, 0x4A, 0xFF, 0x04, 0, 0, 0x01, 0xFB),
        new Request(Protocol.ACK).getData());
  }

  @Test
  void responseReadsIdLengthAndExactPayload() {
    // A USB read hands over the whole 64-byte buffer: the payload ends where the length says.
    byte[] buffer = new byte[64];
    // The id 0x1C sits at offset 4 and the length 3 at offsets 6 and 7, so the payload is offsets
    // 8 to 10 and the trailing zeros of the buffer are ignored.
    System.arraycopy(bytes(0x92, 0xE2, 0x22, 0x4A, 0x1C, 0x00, 3, 0, 0x00, 0x01, 0x00, 0xFD, 0xFF), 0, buffer, 0, 13);
    Response response = new Response(buffer);
    assertEquals(0x1C, response.getId());
    assertEquals(3, response.getLength());
    assertArrayEquals(bytes(0x00, 0x01, 0x00), response.getMessage());
    // An id byte of 0xFF reads back as -1, the value EngineHandler treats as an ack.
    assertEquals(-1, new Response(bytes(0x92, 0xE2, 0x22, 0x4A, 0xFF, 0, 2, 0, 0x10, 5, 0xEB, 0xFF)).getId());
  }

  @Test
  void crcIsCrc32OfTheBytesFed() {
    byte[] input = "123456789".getBytes(StandardCharsets.US_ASCII);
    CRC crc = new CRC();
    for (byte b : input) crc.calcCRC(b);
    // 0xCBF43926 is the well-known CRC-32 check value for the ASCII string 123456789.
    assertEquals(0xCBF43926L, crc.getCRC32());
  }
}
