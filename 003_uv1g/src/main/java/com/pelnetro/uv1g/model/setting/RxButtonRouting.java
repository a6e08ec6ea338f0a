/*
 * Maps 24 receiver-button slots, four buttons for each of six receivers, to a route byte such as
 * CH1, CH2, WTA1 or WTA2. The slots sit in one flat array, receiver by receiver, and getRoute
 * indexes it as 4 * receiver + button. Both constructors fill it in that same order. toBytes puts
 * a four-byte header holding VALIDITY_ALL in front of the 24 routes, while the byte[] constructor
 * expects the routes alone from offset 0.
 */
package com.pelnetro.uv1g.model.setting;

import com.pelnetro.uv1g.model.ByteUtilities;

import java.util.Arrays;

public class RxButtonRouting {
    private byte[] routes = new byte[NUM_ROUTES];

    public static final int NUM_ROUTES = 24;
    public static final byte CH1 = 0x01;
    public static final byte CH2 = 0x02;
    public static final byte WTA1 = 0x04;
    public static final byte WTA2 = 0x05;
    /**
     * Repeats CH1, CH2, WTA1, WTA2 for each receiver, so button n has the same route on all six
     * receivers.
     */
    public static final RxButtonRouting DEFAULT = new RxButtonRouting(new byte[] {
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2,
        CH1, CH2, WTA1, WTA2
    });

    /**
     * It is an int because toBytes writes it as a four-byte field. Since -1 has every bit set, all
     * four header bytes come out as 0xFF in either byte order.
     */
    public static final int VALIDITY_ALL = -1;

    private RxButtonRouting() {
        super();
    }

    public RxButtonRouting(byte rx1btn1, byte rx1btn2, byte rx1btn3, byte rx1btn4, byte rx2btn1, byte rx2btn2, byte rx2btn3, byte rx2btn4, byte rx3btn1, byte rx3btn2, byte rx3btn3, byte rx3btn4, byte rx4btn1, byte rx4btn2, byte rx4btn3, byte rx4btn4, byte rx5btn1, byte rx5btn2, byte rx5btn3, byte rx5btn4, byte rx6btn1, byte rx6btn2, byte rx6btn3, byte rx6btn4) {
        this.routes[0] = rx1btn1;
        this.routes[1] = rx1btn2;
        this.routes[2] = rx1btn3;
        this.routes[3] = rx1btn4;
        this.routes[4] = rx2btn1;
        this.routes[5] = rx2btn2;
        this.routes[6] = rx2btn3;
        this.routes[7] = rx2btn4;
        this.routes[8] = rx3btn1;
        this.routes[9] = rx3btn2;
        this.routes[10] = rx3btn3;
        this.routes[11] = rx3btn4;
        this.routes[12] = rx4btn1;
        this.routes[13] = rx4btn2;
        this.routes[14] = rx4btn3;
        this.routes[15] = rx4btn4;
        this.routes[16] = rx5btn1;
        this.routes[17] = rx5btn2;
        this.routes[18] = rx5btn3;
        this.routes[19] = rx5btn4;
        this.routes[20] = rx6btn1;
        this.routes[21] = rx6btn2;
        this.routes[22] = rx6btn3;
        this.routes[23] = rx6btn4;
    }

    /**
     * Copies the first 24 bytes one by one, so later changes to the caller's array do not reach
     * this object. An array shorter than 24 throws ArrayIndexOutOfBoundsException.
     */
    public RxButtonRouting(byte[] message) {
        for (int i = 0; i < NUM_ROUTES; i++) {
            this.routes[i] = message[i];
        }
    }

    /**
     * Returns the backing array itself, so writing into it changes this object's routes, equality
     * and hash.
     */
    public byte[] getRoutes() {
        return routes;
    }

    // Routes are stored as four buttons per receiver
    public byte getRoute(int receiver, int button) {
        // Receiver and button are both zero-based: receiver 2, button 3 gives index 11, the
        // rx3btn4 slot. The receiver must be 0 to 5 and the button 0 to 3 for the result to be
        // that receiver's own slot.
        return this.routes[4 * receiver + button];
    }

    public byte[] toBytes() {
        byte[] message = new byte[4 + NUM_ROUTES];
        ByteUtilities.putIntLE(VALIDITY_ALL, message, 0);
        for (int i = 0; i < NUM_ROUTES; i++) {
            message[4 + i] = this.routes[i];
        }

        return message;
    }

    @Override
    public String toString() {
        // Starts from the first route so that separators go only between values, giving 24 numbers
        // joined by single spaces.
        String s = "" + routes[0];
        for (int i = 1; i < NUM_ROUTES; i++) {
            s = s + " " + routes[i];
        }
        return s;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof RxButtonRouting)) {
            return false;
        }

        RxButtonRouting m = (RxButtonRouting) object;

        return Arrays.equals(this.routes, m.getRoutes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.routes);
    }
}
