/*
 * Holds a device-description message: a type byte, the count and start index of the transmit
 * modules, the same pair for the receive modules, and two installed-module bytes that exist only
 * for base stations. Both constants are built through the byte-array constructor. The equals
 * method compares the type by category and every other field by value.
 */
package com.pelnetro.uv1g.model.setting;

public class DeviceType {
    private byte type;
    private byte numTxModules;
    private byte indexTxModules;
    private byte numRxModules;
    private byte indexRxModules;
    private byte installedTx;
    private byte installedRx;

    /**
     * For the belt pack, type 1 means bytes 5 and 6 (1 and 3) are never read, so its installedTx
     * and installedRx stay 0.
     */
    public static final DeviceType STD_BASE_STATION = new DeviceType(new byte[] {0x00, 2, 0, 6, 2, 3, 0x3F});
    public static final DeviceType STD_BELT_PACK = new DeviceType(new byte[] {1, 1, 0, 2, 1, 1, 3});

    /**
     * Needs at least five bytes. Offsets 5 and 6 are read only when the first byte is 0x00, so a
     * message for any other type may stop at five bytes.
     */
    public DeviceType(byte[] message) {
        this.type = message[0];
        this.numTxModules = message[1];
        this.indexTxModules = message[2];
        this.numRxModules = message[3];
        this.indexRxModules = message[4];

        // Any type other than 0x00 leaves both installed fields at zero, and equals and hashCode
        // still include that zero.
        if (isBaseStation()) {
            this.installedTx = message[5];
            this.installedRx = message[6];
        }
    }

    public boolean isBaseStation() {
        return type == 0x00;
    }

    public boolean isBeltPack() {
        return type == 0x01;
    }

    public byte getNumTxModules() {
        return numTxModules;
    }

    public byte getIndexTxModules() {
        return indexTxModules;
    }

    public byte getNumRxModules() {
        return numRxModules;
    }

    public byte getIndexRxModules() {
        return indexRxModules;
    }

    public byte getInstalledTx() {
        return installedTx;
    }

    public byte getInstalledRx() {
        return installedRx;
    }

    @Override
    public String toString() {
        // Type bytes other than 0 and 1 print as Unknown, and the installed fields print as 0 when
        // they were never read.
        String typeStr = isBaseStation() ? "Base Station" : (isBeltPack() ? "Belt Pack" : "Unknown");
        return typeStr + " numTx=" + numTxModules + " indexTx=" + indexTxModules + " numRx=" + numRxModules + " indexRx=" + indexRxModules
            + " installedTx=" + installedTx + " installedRx=" + installedRx;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof DeviceType)) {
            return false;
        }

        DeviceType m = (DeviceType) object;

        // Types are compared through isBaseStation and isBeltPack, not by raw value, so type bytes
        // 2 and 7 compare equal here when every other field matches.
        return isBaseStation() == m.isBaseStation()
            && isBeltPack() == m.isBeltPack()
            && numTxModules == m.getNumTxModules()
            && indexTxModules == m.getIndexTxModules()
            && numRxModules == m.getNumRxModules()
            && indexRxModules == m.getIndexRxModules()
            && installedTx == m.getInstalledTx()
            && installedRx == m.getInstalledRx();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + type;
        hash = 31 * hash + numTxModules;
        hash = 31 * hash + indexTxModules;
        hash = 31 * hash + numRxModules;
        hash = 31 * hash + indexRxModules;
        hash = 31 * hash + installedTx;
        hash = 31 * hash + installedRx;

        return hash;
    }
}
