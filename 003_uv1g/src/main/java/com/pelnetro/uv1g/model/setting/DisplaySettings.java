/*
 * Holds five display bytes (blackout mode, LCD backlight, LCD brightness, LCD contrast, LED
 * brightness), which are read from a device message or given one by one. Incoming messages carry
 * the five values alone at offsets 0 to 4. toBytes puts a validity byte in front, so its six-byte
 * output has the values at offsets 1 to 5. Each VALIDITY_ flag is one bit per field, in field
 * order. There are no setters, so an instance never changes after construction.
 */
package com.pelnetro.uv1g.model.setting;

public class DisplaySettings {
    private byte blackoutMode;
    private byte lcdBacklight;
    private byte lcdBrightness;
    private byte lcdContrast;
    private byte ledBrightness;

    public static final DisplaySettings DEFAULT = new DisplaySettings((byte) 0, (byte) 4, (byte) 4, (byte) 4, (byte) 4);

    /**
     * 0x1F is the OR of the five one-field flags 0x01, 0x02, 0x04, 0x08 and 0x10.
     */
    public static final byte VALIDITY_ALL = 0x1F;
    public static final byte VALIDITY_BLACKOUT_MODE = 0x01;
    public static final byte VALIDITY_LCD_BACKLIGHT = 0x02;
    public static final byte VALIDITY_LCD_BRIGHTNESS = 0x04;
    public static final byte VALIDITY_LCD_CONTRAST = 0x08;
    public static final byte VALIDITY_LED_BRIGHTNESS = 0x10;

    private DisplaySettings() {
        super();
    }

    public DisplaySettings(byte blackoutMode, byte lcdBacklight, byte lcdBrightness, byte lcdContrast, byte ledBrightness) {
        this.blackoutMode = blackoutMode;
        this.lcdBacklight = lcdBacklight;
        this.lcdBrightness = lcdBrightness;
        this.lcdContrast = lcdContrast;
        this.ledBrightness = ledBrightness;
    }

    /**
     * Expects at least five bytes and no validity prefix, which is not the layout that toBytes
     * produces.
     */
    public DisplaySettings(byte[] message) {
        this.blackoutMode = message[0];
        this.lcdBacklight = message[1];
        this.lcdBrightness = message[2];
        this.lcdContrast = message[3];
        this.ledBrightness = message[4];
    }

    public byte getBlackoutMode() {
        return blackoutMode;
    }

    public byte getLcdBacklight() {
        return lcdBacklight;
    }

    public byte getLcdBrightness() {
        return lcdBrightness;
    }

    public byte getLcdContrast() {
        return lcdContrast;
    }

    public byte getLedBrightness() {
        return ledBrightness;
    }

    public byte[] toBytes() {
        return toBytes(VALIDITY_ALL);
    }

    /**
     * The caller's mask goes into byte 0 unchanged, and all five values are written whatever it
     * holds. For example, combining the LCD-brightness and LED-brightness flags gives 0x14.
     */
    public byte[] toBytes(byte validity) {
        byte[] message = new byte[6];
        message[0] = validity;
        message[1] = this.blackoutMode;
        message[2] = this.lcdBacklight;
        message[3] = this.lcdBrightness;
        message[4] = this.lcdContrast;
        message[5] = this.ledBrightness;

        return message;
    }

    @Override
    public String toString() {
        return "" + this.blackoutMode + " " + this.lcdBacklight + " " + this.lcdBrightness + " " + this.lcdContrast + " " + this.ledBrightness;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof DisplaySettings)) {
            return false;
        }

        DisplaySettings m = (DisplaySettings) object;

        return this.blackoutMode == m.getBlackoutMode()
            && this.lcdBacklight == m.getLcdBacklight()
            && this.lcdBrightness == m.getLcdBrightness()
            && this.lcdContrast == m.getLcdContrast()
            && this.ledBrightness == m.getLedBrightness();
    }

    @Override
    public int hashCode() {
        // Starts at 17, then for each field multiplies by 31 and adds the sign-extended byte. For
        // DEFAULT (0, 4, 4, 4, 4) that gives 527, 16341, 506575, 15703829 and finally 486818703.
        int hash = 17;
        hash = 31 * hash + this.blackoutMode;
        hash = 31 * hash + this.lcdBacklight;
        hash = 31 * hash + this.lcdBrightness;
        hash = 31 * hash + this.lcdContrast;
        hash = 31 * hash + this.ledBrightness;

        return hash;
    }
}
