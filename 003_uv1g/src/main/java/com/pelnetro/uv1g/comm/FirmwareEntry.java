package com.pelnetro.uv1g.comm;

/**
 * Plain holder filled by FirmwareFiles.checkFirmwareEntries. A default instance, with null strings
 * and size 0, is what FirmwareFiles returns when nothing matches.
 */
public class FirmwareEntry
{
    /**
     * Describes one firmware file in the firmware zip, taken from the
     * first line of the file:
     * hardware type string:     BASE1G - base station
     *                           BELT1G - belt pack
     * hardware revision string: V1.0 or V2.0
     * device type string:       uC, FPGA, TXDSP, RXDSP, ICOMDSP, AUXDSP
     * firmware version string:  version text of the firmware
     * size:                     size of the zip entry in bytes
     * entryName:                name of the file within the zip
     */
    
    public String hardwareType;
    /**
     * Use one of the following:
     * BASE1G
     * BELT1G
     */
    public static final String HARDWARE_BASE1G = "BASE1G";
    public static final String HARDWARE_BELT1G = "BELT1G";
    
    
    public String hardwareVersion;
    /**
     * Use one of the following:<br>
     * V1.0<br>
     * V2.0<br>
     */
    public static final String VERSION_V1_0 = "V1.0";
    public static final String VERSION_V2_0 = "V2.0";
     
    public String deviceType;
    /**
     * Use one of the following:<br>
     * uC<br>
     * FPGA<br>
     * TXDSP<br>
     * RXDSP<br>
     * ICOMDSP<br>
     * AUXDSP<br>
     */
    public static final String DEVICE_UC = "uC";
    public static final String DEVICE_FPGA = "FPGA";
    public static final String DEVICE_TXDSP = "TXDSP";
    public static final String DEVICE_RXDSP = "RXDSP";
    public static final String DEVICE_ICOMDSP = "ICOMDSP";
    public static final String DEVICE_AUXDSP = "AUXDSP";
    
    public String firmwareVersion;
    /**
     * Uncompressed zip entry size cast to int; ZipEntry.getSize gives -1 when the zip does not
     * record it.
     */
    public int size;
    public String entryName;

    
    @Override // Object
    public String toString()
    {
        // Tab-separated fields; a null field prints as "null".
        return hardwareType + "\t" + hardwareVersion + "\t" + deviceType + "\t" + firmwareVersion + "\t" + size + "\t" + entryName;
    }
}
