/*
 * Holds 24 button-route bytes, four per receiver for six receivers. They are filled from
 * individual arguments, from a raw array, or by the DEFAULT pattern. toBytes serializes them as a
 * 4-byte little-endian validity word followed by the routes, and equals and hashCode compare route
 * contents only.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.util.Arrays;

/**
 * Routing of each belt receiver's buttons.
 */
public class RxButtonRouting {

    /**
     * Six receivers times four buttons; every array and loop in the class is sized by this count.
     */
    public static final int NUM_ROUTES = 24;
    public static final byte CH1 = 1;
    public static final byte CH2 = 2;
    public static final byte WTA1 = 4;
    public static final byte WTA2 = 5;
    public static final RxButtonRouting DEFAULT = new RxButtonRouting(new byte[] {
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2});
    /**
     * All bits set; written as the leading validity word by toBytes.
     */
    public static final int VALIDITY_ALL = ~0;

    private byte[] routes = new byte[NUM_ROUTES];

    private RxButtonRouting() { }

    public RxButtonRouting(byte rx1btn1, byte rx1btn2, byte rx1btn3, byte rx1btn4,
            byte rx2btn1, byte rx2btn2, byte rx2btn3, byte rx2btn4,
            byte rx3btn1, byte rx3btn2, byte rx3btn3, byte rx3btn4,
            byte rx4btn1, byte rx4btn2, byte rx4btn3, byte rx4btn4,
            byte rx5btn1, byte rx5btn2, byte rx5btn3, byte rx5btn4,
            byte rx6btn1, byte rx6btn2, byte rx6btn3, byte rx6btn4) {
        routes[0] = rx1btn1;
        routes[1] = rx1btn2;
        routes[2] = rx1btn3;
        routes[3] = rx1btn4;
        routes[4] = rx2btn1;
        routes[5] = rx2btn2;
        routes[6] = rx2btn3;
        routes[7] = rx2btn4;
        routes[8] = rx3btn1;
        routes[9] = rx3btn2;
        routes[10] = rx3btn3;
        routes[11] = rx3btn4;
        routes[12] = rx4btn1;
        routes[13] = rx4btn2;
        routes[14] = rx4btn3;
        routes[15] = rx4btn4;
        routes[16] = rx5btn1;
        routes[17] = rx5btn2;
        routes[18] = rx5btn3;
        routes[19] = rx5btn4;
        routes[20] = rx6btn1;
        routes[21] = rx6btn2;
        routes[22] = rx6btn3;
        routes[23] = rx6btn4;
    }

    /**
     * Copies the first NUM_ROUTES bytes starting at index 0, so the array carries no validity
     * prefix; a shorter array throws ArrayIndexOutOfBoundsException and extra bytes are ignored.
     */
    public RxButtonRouting(byte[] message) {
        for (int i = 0; i < NUM_ROUTES; ++i) {
            routes[i] = message[i]; }
    }

    /**
     * Returns the internal array itself, so writes by the caller change this object and its hash
     * code.
     */
    public byte[] getRoutes() { return routes; }

    /**
     * Receiver and button are zero-based: receiver 2, button 3 reads index 4*2+3 = 11.
     */
    public byte getRoute(int receiver, int button) { return routes[(4*receiver)+button]; }

    public byte[] toBytes() {
        // Four validity bytes plus 24 routes gives a 28-byte message.
        byte[] message = new byte[4 + NUM_ROUTES];
        ByteUtilities.putIntLE(VALIDITY_ALL, message, 0);
        for (int i = 0; i < NUM_ROUTES; ++i) { message[4+i] = routes[i]; }
        return message;
    }

    @Override
    public String toString() {
        // Space-separated values, e.g. DEFAULT prints "1 2 4 5 1 2 4 5 ...".
        String s = String.valueOf(routes[0]);
        for (int i = 1; i < NUM_ROUTES; ++i) { s += " " + routes[i]; }
        return s;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) { return true; }
        if (!(object instanceof RxButtonRouting)) { return false; }
        final RxButtonRouting other = (RxButtonRouting) object;
        return ByteUtilities.equals(routes, other.getRoutes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(routes);
    }
}
