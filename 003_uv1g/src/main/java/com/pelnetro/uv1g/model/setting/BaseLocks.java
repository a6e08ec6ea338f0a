/*
 * Decodes a received lock-status message into an enabled flag and a locked flag for each of two
 * transmitters and six receivers. The constructor reads an int starting at offset 0 through
 * ByteUtilities.toIntLE, then takes two bits per module from bit 0 upward, as the bit map below
 * lists. The instance has no setters, and equals, hashCode and toString cover all sixteen flags in
 * field order.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

public class BaseLocks {
    // bits:
    // 0-1 TX1 locked bits
    // 2-3 TX2 locked bits
    // 4-5 RX1 locked bits
    // 6-7 RX2 locked bits
    // 8-9 RX3 locked bits
    // 10-11 RX4 locked bits
    // 12-13 RX5 locked bits
    // 14-15 RX6 locked bits

    // 0 => enabled, unlocked
    // 1 => enabled, locked
    // 2,3 => disabled, unlocked

    private boolean tx1Enabled;
    /**
     * As the constructor sets them, a locked flag can be true only together with its enabled flag,
     * because code 1 is the only code that sets locked.
     */
    private boolean tx1Locked;
    private boolean tx2Enabled;
    private boolean tx2Locked;
    private boolean rx1Enabled;
    private boolean rx1Locked;
    private boolean rx2Enabled;
    private boolean rx2Locked;
    private boolean rx3Enabled;
    private boolean rx3Locked;
    private boolean rx4Enabled;
    private boolean rx4Locked;
    private boolean rx5Enabled;
    private boolean rx5Locked;
    private boolean rx6Enabled;
    private boolean rx6Locked;

    /**
     * Only bits 0 to 15 of the decoded int are consulted; any higher bits are ignored.
     */
    public BaseLocks(byte[] message) {
        int allBits = ByteUtilities.toIntLE(message, 0);

        // Each shift moves one module's two-bit code down to bits 0-1, and the 0b11 mask drops the
        // rest; for example, allBits 0x24 (binary 100100) gives tx1Bits 0, tx2Bits 1 and rx1Bits
        // 2.
        int tx1Bits = (allBits >> 0) & 0b11;
        int tx2Bits = (allBits >> 2) & 0b11;
        int rx1Bits = (allBits >> 4) & 0b11;
        int rx2Bits = (allBits >> 6) & 0b11;
        int rx3Bits = (allBits >> 8) & 0b11;
        int rx4Bits = (allBits >> 10) & 0b11;
        int rx5Bits = (allBits >> 12) & 0b11;
        int rx6Bits = (allBits >> 14) & 0b11;

        // Codes 0 and 1 mean enabled and only code 1 means locked, so codes 2 and 3 both give
        // disabled and unlocked; in the example above, TX1 is enabled and unlocked, TX2 is enabled
        // and locked, and RX1 is disabled.
        tx1Enabled = tx1Bits < 2;
        tx1Locked  = tx1Bits == 1;
        tx2Enabled = tx2Bits < 2;
        tx2Locked  = tx2Bits == 1;
        rx1Enabled = rx1Bits < 2;
        rx1Locked  = rx1Bits == 1;
        rx2Enabled = rx2Bits < 2;
        rx2Locked  = rx2Bits == 1;
        rx3Enabled = rx3Bits < 2;
        rx3Locked  = rx3Bits == 1;
        rx4Enabled = rx4Bits < 2;
        rx4Locked  = rx4Bits == 1;
        rx5Enabled = rx5Bits < 2;
        rx5Locked  = rx5Bits == 1;
        rx6Enabled = rx6Bits < 2;
        rx6Locked  = rx6Bits == 1;
    }

    public boolean getTx1Enabled() { return tx1Enabled; }
    public boolean getTx1Locked() { return tx1Locked; }
    public boolean getTx2Enabled() { return tx2Enabled; }
    public boolean getTx2Locked() { return tx2Locked; }
    public boolean getRx1Enabled() { return rx1Enabled; }
    public boolean getRx1Locked() { return rx1Locked; }
    public boolean getRx2Enabled() { return rx2Enabled; }
    public boolean getRx2Locked() { return rx2Locked; }
    public boolean getRx3Enabled() { return rx3Enabled; }
    public boolean getRx3Locked() { return rx3Locked; }
    public boolean getRx4Enabled() { return rx4Enabled; }
    public boolean getRx4Locked() { return rx4Locked; }
    public boolean getRx5Enabled() { return rx5Enabled; }
    public boolean getRx5Locked() { return rx5Locked; }
    public boolean getRx6Enabled() { return rx6Enabled; }
    public boolean getRx6Locked() { return rx6Locked; }

    @Override
    public String toString() {
        // Prints the enabled flag and then the locked flag for each module in field order,
        // separated by single spaces.
        return tx1Enabled + " " + tx1Locked + " " +
               tx2Enabled + " " + tx2Locked + " " +
               rx1Enabled + " " + rx1Locked + " " +
               rx2Enabled + " " + rx2Locked + " " +
               rx3Enabled + " " + rx3Locked + " " +
               rx4Enabled + " " + rx4Locked + " " +
               rx5Enabled + " " + rx5Locked + " " +
               rx6Enabled + " " + rx6Locked;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BaseLocks)) return false;

        BaseLocks other = (BaseLocks) object;
        // Compares decoded flags rather than raw bits, so messages that differ only between codes
        // 2 and 3, or only above bit 15, produce equal objects.
        return tx1Enabled == other.getTx1Enabled() &&
               tx1Locked == other.getTx1Locked() &&
               tx2Enabled == other.getTx2Enabled() &&
               tx2Locked == other.getTx2Locked() &&
               rx1Enabled == other.getRx1Enabled() &&
               rx1Locked == other.getRx1Locked() &&
               rx2Enabled == other.getRx2Enabled() &&
               rx2Locked == other.getRx2Locked() &&
               rx3Enabled == other.getRx3Enabled() &&
               rx3Locked == other.getRx3Locked() &&
               rx4Enabled == other.getRx4Enabled() &&
               rx4Locked == other.getRx4Locked() &&
               rx5Enabled == other.getRx5Enabled() &&
               rx5Locked == other.getRx5Locked() &&
               rx6Enabled == other.getRx6Enabled() &&
               rx6Locked == other.getRx6Locked();
    }

    @Override
    public int hashCode() {
        // Maps each flag to 1 or 0 and folds the flags in the same order as equals.
        int hash = 17;
        hash = 31 * hash + (tx1Enabled ? 1 : 0);
        hash = 31 * hash + (tx1Locked ? 1 : 0);
        hash = 31 * hash + (tx2Enabled ? 1 : 0);
        hash = 31 * hash + (tx2Locked ? 1 : 0);
        hash = 31 * hash + (rx1Enabled ? 1 : 0);
        hash = 31 * hash + (rx1Locked ? 1 : 0);
        hash = 31 * hash + (rx2Enabled ? 1 : 0);
        hash = 31 * hash + (rx2Locked ? 1 : 0);
        hash = 31 * hash + (rx3Enabled ? 1 : 0);
        hash = 31 * hash + (rx3Locked ? 1 : 0);
        hash = 31 * hash + (rx4Enabled ? 1 : 0);
        hash = 31 * hash + (rx4Locked ? 1 : 0);
        hash = 31 * hash + (rx5Enabled ? 1 : 0);
        hash = 31 * hash + (rx5Locked ? 1 : 0);
        hash = 31 * hash + (rx6Enabled ? 1 : 0);
        hash = 31 * hash + (rx6Locked ? 1 : 0);
        return hash;
    }
}
