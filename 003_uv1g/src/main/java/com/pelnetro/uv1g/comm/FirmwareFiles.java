/*
 * Reads firmware images from a zip resource on the classpath and turns their text records into
 * upload frames. checkFirmwareEntries must run first: it reads each entry's header line into a
 * FirmwareEntry, and getFirmwareEntries selects from that list. getFirmwareInputStream then opens
 * one entry and leaves a shared reader past its header. The getFirst and getNext methods for the
 * micro, FPGA or DSP formats read one record per call from that reader until the end record. FPGA
 * and DSP frames feed their record bytes into a CRC that getCRC reports.
 */
package com.pelnetro.uv1g.comm;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FirmwareFiles 
{
    public static final String BELT_COMPOSITE_VERSION     = "BELT171024A";
    public static final String BASE_V1_COMPOSITE_VERSION  = "BASE170504A";
    public static final String BASE_V2_COMPOSITE_VERSION  = "BASE171017A";
    public static final String RESOURCE_NAME = "FirmwareFiles171024.zip";


    
    private List<FirmwareEntry> firmwareEntries;
    /**
     * Shared by every frame method and replaced by getFirmwareInputStream, so only one entry can
     * be read at a time.
     */
    private BufferedReader reader;
    /**
     * Characters consumed, counting two per line for the terminator that readLine strips; each
     * getFirst method resets it to zero, discarding the header count.
     */
    private int bytesRead = 0;

    /**
     * Get all the firmware entries.
     * in order, that is:<br>
     * uC<br>
     * FPGA<br>
     * TXDSP<br>
     * RXDSP<br>
     * AUXDSP<br>
     * ICOMDSP<br> 
     * @param hardwareType - should be one of the following:<br>
     *                    BASE1G<br>
     *                    BELT1G<br>
     * @param hardwareVersion - should be one of the following:<br>
     *                      V1.0<br>
     *                      V2.0<br>
     * @return the entries; an empty entry where none matches
     * @see FirmwareEntry
     */
    public FirmwareEntry[] getFirmwareEntries(String hardwareType, String hardwareVersion)
    {
        // Fixed order uC, FPGA, TXDSP, RXDSP, AUXDSP, ICOMDSP lets callers index the result by
        // device; a device with no match gets a blank entry whose fields are null.
        FirmwareEntry[] entries = new FirmwareEntry[6];
        entries[0] = getFirmwareEntry(hardwareType, hardwareVersion, FirmwareEntry.DEVICE_UC);
        entries[1] = getFirmwareEntry(hardwareType, hardwareVersion, FirmwareEntry.DEVICE_FPGA);
        entries[2] = getFirmwareEntry(hardwareType, hardwareVersion, FirmwareEntry.DEVICE_TXDSP);
        entries[3] = getFirmwareEntry(hardwareType, hardwareVersion, FirmwareEntry.DEVICE_RXDSP);
        entries[4] = getFirmwareEntry(hardwareType, hardwareVersion, FirmwareEntry.DEVICE_AUXDSP);
        entries[5] = getFirmwareEntry(hardwareType, hardwareVersion, FirmwareEntry.DEVICE_ICOMDSP);
        
        return entries;
    }

    
    private void sayEntries(FirmwareEntry[] entries)
    {
        for (FirmwareEntry entry : entries)
        {
            System.out.println(entry);
        }
    }
    
    
    /**
     * Returns the first match in zip order, so a later entry with the same three strings is never
     * returned.
     */
    private FirmwareEntry getFirmwareEntry(String hardwareType, String hardwareVersion, String deviceType)
    {
        for (FirmwareEntry entry : firmwareEntries)
        {
            if (entry.hardwareType.equals(hardwareType) &&
                entry.hardwareVersion.equals(hardwareVersion) &&
                entry.deviceType.equals(deviceType))
            {
                return entry;
            }
        }
        return new FirmwareEntry();
    }
    
    
    public void clearByteCount()
    {
        bytesRead = 0;
    }
    
    public int getBytesRead()
    {
        return bytesRead;
    }
    
    public void setBytesRead(int bytesRead)
    {
        this.bytesRead = bytesRead;
    }
    
    
    public void checkFirmwareEntries() throws IOException
    {
        firmwareEntries = new LinkedList<FirmwareEntry>();
        // The resource name is relative to this class's package.
        try (
            ZipInputStream zipStream = new ZipInputStream(getClass().getResourceAsStream(RESOURCE_NAME));
        )
        {
            // the first line of each file describes the firmware it holds
            ZipEntry zipEntry = null;
            while ((zipEntry = zipStream.getNextEntry()) != null)
            {
                // The reader is used only for the header line; getNextEntry moves to the next
                // entry whatever the reader buffered.
                BufferedReader reader 
                    = new BufferedReader(new InputStreamReader(zipStream, StandardCharsets.ISO_8859_1));
                String line = reader.readLine();
                // skip the two-character prefix
                String[] parts = line.substring(2).split("\\s+");
                // parts[0] to parts[3] are hardware type, revision, device type and firmware
                // version; further fields are ignored.
                FirmwareEntry entry = new FirmwareEntry();
                entry.hardwareType = parts[0];
                entry.hardwareVersion = parts[1];
                entry.deviceType = parts[2];
                entry.firmwareVersion = parts[3];
                // ZipEntry.getSize gives -1 when the size is not recorded in the entry header.
                entry.size = (int)zipEntry.getSize();
                entry.entryName = zipEntry.getName();
                
                firmwareEntries.add(entry);
            }
        }
    }

    
    private void sayEntries(List<FirmwareEntry> entries)
    {
        for (FirmwareEntry entry : entries)
        {
            System.out.println(entry);
        }
    }
    
    
    public InputStream getFirmwareInputStream(String entryName) throws IOException
    {
        // positions the reader just past the header line of the named entry
    
        InputStream resourceStream = getClass().getResourceAsStream(RESOURCE_NAME);
        ZipInputStream zipStream = new ZipInputStream(resourceStream);
        ZipEntry zipEntry = null;
        
        while ((zipEntry = zipStream.getNextEntry()) != null)
        {
            // Leaves the stream at the start of the named entry's data.
            if (zipEntry.getName().equals(entryName)) { break; }
        }
        
        reader = new BufferedReader(
                new InputStreamReader(zipStream, StandardCharsets.ISO_8859_1));

        String line = reader.readLine();
        bytesRead += line.length() + 2; // plus newline
        
        return zipStream;
    }
    
    
    public byte[] getFirstMicroFrame() throws IOException
    {
        bytesRead = 0;
        return getNextMicroFrame(0);
    }
    
    
    public byte[] getNextMicroFrame(int index) throws IOException
    {
        String line = reader.readLine();
        if (line != null)
        {
            bytesRead += line.length() + 2;
            byte[] message = createMicroMessage(index, line);
            // In Intel hex, byte 7 is the record type (after the 4 index bytes, the count and two
            // address bytes); type 1 closes the reader, yet that final record is still returned.
            if (message[7] == 1)
            {
                reader.close();
            }
            return message;
        }
        return null;
    }
    
    
    private byte[] createMicroMessage(int recordIndex, String line)
    {
        line = line.substring(1);     // get rid of ':'
        // Each pair of hex digits becomes one byte: ':' plus 42 digits gives 21 bytes after the
        // 4-byte index.
        int frameSize = line.length() / 2;
        byte[] message = new byte[4 + frameSize];
        ByteUtilities.putIntLE(recordIndex, message, 0);
        
        for (int i = 0; i < frameSize; i++)
        {
            int index = i * 2;
            message[4 + i] = (byte)Short.parseShort(
                    line.substring(index, index + 2), 16);
        }
        return message;
    }


    /**
     * Created anew by getFirstFpgaFrame and getFirstDspFrame, so getCRC covers only the current
     * transfer and needs one of them called first.
     */
    private CRC crc;
    
    public byte[] getFirstFpgaFrame() throws IOException
    {
        bytesRead = 0;
        crc = new CRC();
        return getNextFpgaFrame(0);
    }
    
    
    public byte[] getNextFpgaFrame(int index) throws IOException
    {
        String line;
        while ((line = reader.readLine()) != null)
        {
            bytesRead += line.length() + 2;
            // Position 8 is the second digit of the Intel hex record type, after ':', two count
            // digits and four address digits; data records become frames, and the end record
            // closes the reader and yields null.
            switch (line.charAt(8))
            {
            case '0': return createFpgaMessage(index, line);
            case '1': reader.close(); return null;
            default: // other record types are skipped
            }
        }
        return null;
    }
    
    
    private byte[] createFpgaMessage(int recordIndex, String line)
    {
        line = line.substring(1);     // get rid of ':'
        int frameSize = line.length() / 2;
        // All record bytes, including count, address, type and checksum, follow the 11 header
        // bytes and all enter the CRC.
        byte[] message = new byte[11 + frameSize];
        message[0] = 2;
        message[1] = 1;
        ByteUtilities.putIntLE(recordIndex, message, 2);
        message[10] = 1;
        
        for (int i = 0; i < frameSize; i++)
        {
            int index = i * 2;
            byte b = (byte)Short.parseShort(
                    line.substring(index, index + 2), 16);
            crc.calcCRC(b);
            message[11 + i] = b;
        }
        return message;
    }
    
    
    public long getCRC()
    {
        return crc.getCRC32();
    }

    
    private byte deviceType;
    private byte dspIndexes;
    
    /**
     * Stores the bytes that createDspMessage copies into each frame header and restarts the count
     * and CRC; call it after getFirmwareInputStream.
     */
    public byte[] getFirstDspFrame(byte deviceType, byte dspIndexes) throws IOException
    {
        this.deviceType = deviceType;
        this.dspIndexes = dspIndexes;
        bytesRead = 0;
        crc = new CRC();
        return getNextDspFrame(0);
    }
    
    
    public byte[] getNextDspFrame(int index) throws IOException
    {
        String line;
        while ((line = reader.readLine()) != null)
        {
            bytesRead += line.length() + 2;
            // S-record lines begin with 'S' and the type digit; S2 data records become frames and
            // an S8 record closes the reader and yields null.
            switch (line.charAt(1))
            {
            case '2': return createDspMessage(index, line);
            case '8': reader.close(); return null;
            default: // other record types are skipped
            }
        }
        return null;
    }

    
    private final static int TERMINATOR_SIZE = 2;
    
    private static final char 
        INTEL_TYPE_DATA = '0',
        INTEL_TYPE_END_OF_FILE = '1',
        MOTOROLA_TYPE_DATA = '2',
        MOTOROLA_TYPE_END_OF_FILE = '8';
    
    
    private byte[] createDspMessage(int recordIndex, String line)
    {
        // Pair 0 is "S2", so the loop starts at pair 1 and byte 11 holds the type instead: "S2"
        // plus 40 digits gives frameSize 21, a 32-byte message with record bytes at 12 to 31.
        int frameSize = line.length() / 2;
        byte[] message = new byte[11 + frameSize];
        message[0] = deviceType;
        message[1] = dspIndexes;
        ByteUtilities.putIntLE(recordIndex, message, 2);
        message[10] = 2;
        message[11] = 2;
        // The type byte enters the CRC first, then the count, address, data and checksum bytes
        // from the line.
        crc.calcCRC(message[11]);
        
        for (int i = 1; i < frameSize; i++)
        {
            int index = i * 2;
            byte b = (byte)Short.parseShort(
                    line.substring(index, index + 2), 16);
            crc.calcCRC(b);
            message[11 + i] = b;
        }
        return message;
    }
    
}
