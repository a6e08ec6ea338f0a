/*
 * Reads a zip archive of firmware text files, taken from the bundled resource or a chosen file,
 * and turns one entry at a time into byte frames for upload. checkFirmwareEntries must run first
 * to index the entries by their header line, and getFirmwareEntries searches that index.
 * getFirmwareInputStream then opens a named entry into the shared reader. A getFirst*Frame call
 * resets the counters, and repeated getNext*Frame calls read onward, with the caller supplying
 * increasing record numbers. Microcontroller lines, Intel HEX FPGA records, Motorola S2 DSP
 * records and generated blank records each have their own frame layout. The reader, bytesRead,
 * crc, deviceType and dspIndexes carry state between these calls.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FirmwareFiles {
  public static final String BELT_COMPOSITE_VERSION = "BELT200910A";
  public static final String BASE_V1_COMPOSITE_VERSION = "BASE170504A";
  public static final String BASE_V2_COMPOSITE_VERSION = "BASE210622A";
  public static final String RESOURCE_NAME = "FirmwareFiles210622.zip";
  
  /**
   * Translates raw FPGA version strings into display versions; "Unknown" maps to itself.
   */
  public static final Map<String, String> FPGA_VERSION_MAP = new HashMap<String, String>() {{
    put("090315,05", "1.001.0");
    put("100617,06", "1.002.0");
    put("031518,06", "1.003.0");
    put("Unknown", "Unknown");
  }};
  
  private static final char INTEL_TYPE_DATA = '0';
  private static final char INTEL_TYPE_END_OF_FILE = '1';

  private static final char MOTOROLA_TYPE_DATA = '2';
  private static final char MOTOROLA_TYPE_END_OF_FILE = '8';
  
  /**
   * readLine strips line endings, so each line is counted as its length plus two, as if every line
   * ended with CR LF.
   */
  private static final int TERMINATOR_SIZE = 2;
  
  private List<FirmwareEntry> firmwareEntries;
  private BufferedReader reader;
  private int bytesRead = 0;
  private CRC crc;

  /**
   * Returns entries in the fixed order uC, FPGA, TXDSP, RXDSP, AUXDSP, ICOMDSP. A component with
   * no match gets an empty FirmwareEntry instead of null. checkFirmwareEntries must have run
   * first, or firmwareEntries is null.
   */
  public FirmwareEntry[] getFirmwareEntries(String hardwareType,
      String hardwareVersion) {
    FirmwareEntry[] ffe = new FirmwareEntry[6];

    ffe[0] = getFirmwareEntry(hardwareType, hardwareVersion, "uC");
    ffe[1] = getFirmwareEntry(hardwareType, hardwareVersion, "FPGA");
    ffe[2] = getFirmwareEntry(hardwareType, hardwareVersion, "TXDSP");
    ffe[3] = getFirmwareEntry(hardwareType, hardwareVersion, "RXDSP");
    ffe[4] = getFirmwareEntry(hardwareType, hardwareVersion, "AUXDSP");
    ffe[5] = getFirmwareEntry(hardwareType, hardwareVersion, "ICOMDSP");
    return ffe;
  }
  
  private void sayEntries(FirmwareEntry[] entries) {
    for (FirmwareEntry ffe : entries) {
      System.out.println(ffe);
    }
  }

  /**
   * Takes the first entry matching all three fields, so with duplicates the earlier zip entry
   * wins.
   */
  private FirmwareEntry getFirmwareEntry(String hardwareType,
      String hardwareVersion, String deviceType) {
    for (FirmwareEntry ffe : firmwareEntries) {
      if (ffe.hardwareType.equals(hardwareType)
          && ffe.hardwareVersion.equals(hardwareVersion)
          && ffe.deviceType.equals(deviceType)) {
        return ffe;
      }
    }
    return new FirmwareEntry();
  }

  public void clearByteCount() {
    bytesRead = 0;    
  }
  
  public int getBytesRead() {
    return bytesRead;    
  }
  
  public void setBytesRead(int bytesRead) {
    this.bytesRead = bytesRead;    
  }
  
  /**
   * Rebuilds the index on each call. After skipping the first two characters of each entry's first
   * line, it reads four whitespace-separated fields, so a shorter header throws
   * ArrayIndexOutOfBoundsException. ZipEntry.getSize returns -1 when the size is not yet known,
   * and that value is stored as is.
   */
  public void checkFirmwareEntries() throws IOException {
    firmwareEntries = new LinkedList<FirmwareEntry>();
    try (ZipInputStream zis = new ZipInputStream(getInputStream())) {
      ZipEntry entry = null;
      String line = null;
      while ((entry = zis.getNextEntry()) != null) {
        // the first line of each entry holds hardware type, hardware version,
        // device type and firmware version after a two-character prefix
        BufferedReader br = new BufferedReader(new InputStreamReader(zis,
            StandardCharsets.ISO_8859_1));
        line = br.readLine();
        String[] field = line.substring(2).split("\\s+");
        FirmwareEntry ffe = new FirmwareEntry();
        ffe.hardwareType = field[0];
        ffe.hardwareVersion = field[1];
        ffe.deviceType = field[2];
        ffe.firmwareVersion = field[3];
        ffe.size = (int) entry.getSize();
        ffe.entryName = entry.getName();
        firmwareEntries.add(ffe);
      }
    }
  }

  private void sayEntries(List<FirmwareEntry> entries) {
    for (FirmwareEntry ffe : entries) {
      System.out.println(ffe);
    }
  }

  /**
   * A null chosenFile selects the resource beside this class; otherwise the chosen file is opened
   * fresh on every call.
   */
  private InputStream getInputStream() throws IOException {
    if (chosenFile == null) {
      return getClass().getResourceAsStream(RESOURCE_NAME);
    } else {
      return new FileInputStream(chosenFile);
    }
  }

  private File chosenFile = null;
  
  public void setChosenFile(File file) {
    chosenFile = file;
  }
  
  /**
   * Closes any previous reader, then scans forward to the named entry. The entry's header line is
   * counted but not returned, so frame readers start at the first record. The returned stream is
   * the same one the reader wraps.
   */
  public InputStream getFirmwareInputStream(String entryName) throws IOException {
    if (reader != null) {
      reader.close();
    }
    ZipInputStream zis = new ZipInputStream(getInputStream());
    try {
      ZipEntry ze = null;
      while ((ze = zis.getNextEntry()) != null) {
        if (ze.getName().equals(entryName)) {
          break;
        }
      }
      reader = new BufferedReader(new InputStreamReader(zis,
          StandardCharsets.ISO_8859_1));
      String line = reader.readLine();
      bytesRead += (line.length() + TERMINATOR_SIZE);
    } catch (IOException | RuntimeException e) {
      zis.close();
      throw e;
    }
    return zis;
  }

  /**
   * Resets bytesRead but leaves crc alone, so getCRC is not meaningful after a microcontroller
   * upload.
   */
  public byte[] getFirstMicroFrame() throws IOException {
    bytesRead = 0;
    return getNextMicroFrame(0);
  }
  
  public byte[] getNextMicroFrame(int recno) throws IOException {
    String line = reader.readLine();
    if (line != null) {
      bytesRead += (line.length() + TERMINATOR_SIZE);
      byte[] frame = createMicroMessage(recno, line);
      // After the one-character prefix, byte 7 is the fourth hex pair. In an Intel HEX record that
      // pair is the record type, and 0x01 marks end of file, so the reader is closed after this
      // frame is returned.
      if (frame[7] == 0x01) {
        reader.close();
      }
      return frame;        
    }
    return null;
  }
  
  /**
   * Example: ":0A1B" becomes "0A1B" and yields 4 bytes of recno followed by 0x0A 0x1B, six bytes
   * in total. With an odd number of hex digits, the last digit is dropped.
   */
  private byte[] createMicroMessage(int recno, String line) {
    line = line.substring(1);
    int dataLen = line.length() / 2;
    byte[] data = new byte[4 + dataLen];
    
    ByteUtilities.putIntLE(recno, data, 0);
    for (int i = 0; i < dataLen; i++) {
      int pos = i * 2;
      data[4 + i] = (byte) Short.parseShort(line.substring(pos, pos + 2), 16);
    }
    return data;
  }
  
  public byte[] getFirstFpgaFrame() throws IOException {
    bytesRead = 0;    
    crc = new CRC();
    return getNextFpgaFrame(0);
  }
  
  public byte[] getNextFpgaFrame(int recno) throws IOException {
    String line;
    while ((line = reader.readLine()) != null) {
      bytesRead += (line.length() + TERMINATOR_SIZE);

      // Index 8 is the low digit of the Intel HEX record-type field. Types other than data and
      // end-of-file are skipped, but their length still counts toward bytesRead.
      switch (line.charAt(8)) {
      case INTEL_TYPE_DATA:
        byte[] frame = createFpgaMessage(recno, line);
        return frame;
      case INTEL_TYPE_END_OF_FILE:
        reader.close();
        return null;
      default:
        break;
      }
    }
    return null;
  }

  /**
   * Bytes 0 and 1 are fixed, recno fills bytes 2 to 5, bytes 6 to 9 stay zero, byte 10 is 0x01,
   * and the record's hex pairs start at byte 11. Every pair, including length, address and
   * checksum, is both sent and added to the CRC.
   */
  private byte[] createFpgaMessage(int recno, String line) {
    line = line.substring(1);
    int dataLen = line.length() / 2;
    byte[] data = new byte[4 + 7 + dataLen];
    
    data[0] = (byte) 0x02;
    data[1] = (byte) 0x01;
    ByteUtilities.putIntLE(recno, data, 2);
    data[10] = (byte) 0x01;
    for (int i = 0; i < dataLen; i++) {
      int pos = i * 2;
      byte b = (byte) Short.parseShort(line.substring(pos, pos + 2), 16);
      crc.calcCRC(b);
      data[11 + i] = b;
    }
    return data;
  }
  
  public long getCRC() {
    return crc.getCRC32();
  }

  private byte deviceType;
  private byte dspIndexes;
  
  public byte[] getFirstDspFrame(byte deviceType, byte dspIndexes)
        throws IOException {
    this.deviceType = deviceType;
    this.dspIndexes = dspIndexes;
    bytesRead = 0;
    crc = new CRC();
    return getNextDspFrame(0);
  }
  
  public byte[] getNextDspFrame(int recno) throws IOException {
    String line;
    while ((line = reader.readLine()) != null) {
      bytesRead += (line.length() + 2);
      // Index 1 is the S-record type digit: S2 data records become frames, S8 ends the file, and
      // all other types are skipped.
      switch (line.charAt(1)) {
      case MOTOROLA_TYPE_DATA:
        byte[] frame = createDspMessage(recno, line);
        return frame;
      case MOTOROLA_TYPE_END_OF_FILE:
        reader.close();
        return null;
      default:
        break;
      }
    }
    return null;
  }
  
  /**
   * The line keeps its "S" prefix, so the first pair in dataLen is "S2". It is sent as 0x02 and
   * the remaining pairs follow from byte 12. A blank 76-character line gives 38 pairs and a
   * 49-byte frame.
   */
  private byte[] createDspMessage(int recno, String line) {
    int dataLen = line.length() / 2;
    byte[] data = new byte[4 + 7 + dataLen];

    data[0] = deviceType;
    data[1] = dspIndexes;
    ByteUtilities.putIntLE(recno, data, 2);
    data[10] = (byte) 0x02;
    // the leading "S2" pair is sent as a single 0x02 byte
    data[11] = (byte) 0x02;
    crc.calcCRC(data[11]);
    for (int i = 1; i < dataLen; i++) {
      int pos = i * 2;
      byte b = (byte) Short.parseShort(line.substring(pos, pos + 2), 16);
      crc.calcCRC(b);
      data[11 + i] = b;
    }
    return data;
  }
  
  public byte[] getFirstBlankFrame(byte deviceType, byte dspIndexes)
        throws IOException {
    this.deviceType = deviceType;
    this.dspIndexes = dspIndexes;
    bytesRead = 0;
    crc = new CRC();
    return getNextBlankFrame(0);
  }

  public byte[] getNextBlankFrame(int recno) throws IOException {
    // Stops after 4096 records of 32 bytes each, which covers addresses 0 to 0x1FFFF.
    if (recno == 4096) {
      return null;
    }
    String line = generateAllBlankLine(recno);
    bytesRead += (line.length() + 2);
    byte[] frame = createDspMessage(recno, line);
    return frame;
  }
  
  // builds an S2 record of 32 0xFF bytes at the address of the given record
  public String generateAllBlankLine(int recno) {
    // The count 0x24 (36) covers 3 address bytes, 32 data bytes and the checksum.
    String newLine  = String.format("S224%06XFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", recno * 32);
    int sum = 0;
    // Starting at index 2 skips "S2", so the sum covers count, address and data bytes, as the
    // S-record checksum requires. For recno 0 the sum is 36 + 32 × 255 = 8196 = 0x2004, so the low
    // byte 0x04 inverts to the checksum "FB".
    for (int i = 2; i < newLine.length(); i += 2) {
      sum = sum + Integer.parseInt(newLine.substring(i, i + 2), 16);
    }
    int chk = ~(sum & 0xFF);
    String cks = String.format("%02X", chk & 0xFF);
    newLine += cks;
    return newLine;
  }
}
