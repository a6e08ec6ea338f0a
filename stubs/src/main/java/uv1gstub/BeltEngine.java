// Stands in for the firmware of a belt pack (USB product 0x11): scenes, each with its own RF
// modules (transmitter 0, receivers 1-2), headset, volumes, button labels, transmit and double-tap
// options, battery type and mic bandwidth; the pack id, 34 canned labels, display, passcode, country
// and astronomy band; and the lock, RSSI and battery statuses (PROTOCOL.md §2).
package uv1gstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeltEngine extends DeviceEngine {
    /** Most scenes the pack keeps. */
    public static final int MAX_SCENES = 16;

    public static class Scene {
        public String name;
        /** Modules 0..2 kept as SET payload bytes 2..9: frequency, enabled, power, -, attenuation. */
        public final byte[][] rf = new byte[3][];
        /** -, earphone mode, mic gain, minimum volume. */
        public final byte[] headset = {0, 1, 2, 0};
        /** Ratio, ratio enabled, minimum volume. */
        public final byte[] volumes = {5, 0, 0};
        public final String[] buttons = {"CH 1", "CH 2", "SA", "AUX OUT"};
        public final byte[] txOptions = {1, 1, 1, 1};
        public final byte[] doubleTap = new byte[4];
        /** Type, auto low enabled, low battery tone. */
        public final byte[] battery = {0, 1, 1};
        public byte micBandwidth;

        public Scene copy(String newName) {
            Scene s = new Scene();
            s.name = newName;
            for (int i = 0; i < 3; i++) {
                s.rf[i] = rf[i].clone();
            }
            System.arraycopy(headset, 0, s.headset, 0, 4);
            System.arraycopy(volumes, 0, s.volumes, 0, 3);
            System.arraycopy(buttons, 0, s.buttons, 0, 4);
            System.arraycopy(txOptions, 0, s.txOptions, 0, 4);
            System.arraycopy(doubleTap, 0, s.doubleTap, 0, 4);
            System.arraycopy(battery, 0, s.battery, 0, 3);
            s.micBandwidth = micBandwidth;
            return s;
        }
    }

    public final List<Scene> scenes = new ArrayList<>();
    public byte currentScene;
    public byte sceneToProgram;
    public String id;
    public final String[] canned = new String[34];
    public String model = "BP-1";
    /** Battery charge in percent; it drops by one every 60 status ticks. Low at 10 or less. */
    public int charge = Integer.getInteger("uv1gstub.battery", 80);

    public BeltEngine(String serial, String id) {
        super(serial, System.getProperty("uv1gstub.composite.belt", "BELT200910A"), "BELT180101A", "1.209.7");
        this.id = id;
        Scene s = new Scene();
        s.name = "MAIN";
        s.rf[0] = rf(176500 * 1000, true, 1);
        s.rf[1] = rf(520000 * 1000, true, 0);
        s.rf[2] = rf(521500 * 1000, true, 0);
        scenes.add(s);
        for (int i = 0; i < 34; i++) {
            canned[i] = "TAG " + (i + 1);
        }
    }

    @Override
    protected int kind() {
        return 1;
    }

    /** The scene that per-scene SETs and GETs address (chosen by 107). */
    public Scene programmed() {
        return scenes.get(sceneToProgram);
    }

    @Override
    protected boolean handle(int id, byte[] p) {
        Scene s = programmed();
        switch (id) {
            case 0: setRf(s.rf[p[0]], p); break;
            case 1: // frequency, enabled, power, -, attenuation (BeltTx/BeltRxSettings' layout)
                byte[] m = s.rf[p[0]];
                send(1, p[0], m[0], m[1], m[2], m[3], m[4], m[5], 0, m[7], 0);
                break;
            case 8: send(8, 1, 1, 0, 2, 1, 1, 3); break;
            case 9: masked(s.headset, p[0], p, 1); break;
            case 10: send(10, s.headset); break;
            case 37:
                if (p[0] == 0) {
                    this.id = text(p, 1);
                } else {
                    s.buttons[p[0] - 1] = text(p, 1);
                }
                break;
            case 38: send(38, cat(new byte[] {p[0]}, ascii(p[0] == 0 ? this.id : s.buttons[p[0] - 1]))); break;
            case 59: masked(s.volumes, p[0], p, 1); break;
            case 60: send(60, s.volumes); break;
            case 61: canned[p[0]] = text(p, 1); break;
            case 62: send(62, cat(new byte[] {p[0]}, ascii(canned[p[0]]))); break;
            case 73: System.arraycopy(p, 0, s.txOptions, 0, 4); break;
            case 74: send(74, s.txOptions); break;
            case 89: System.arraycopy(p, 0, s.battery, 0, 3); break;
            case 96: send(96, s.battery); break;
            case 104: send(104, ascii(model)); break;
            case 105: send(105, currentScene, scenes.size(), sceneToProgram); break;
            case 106: currentScene = inRange(p[0], currentScene); break;
            case 107: sceneToProgram = inRange(p[0], sceneToProgram); break;
            case 108: s.name = text(p, 0); break;
            case 109: send(109, ascii(s.name)); break;
            case 110: // add a copy of the current scene at the end
                boolean add = p[0] == scenes.size() && scenes.size() < MAX_SCENES;
                if (add) {
                    scenes.add(scenes.get(currentScene).copy("SCENE" + (scenes.size() + 1)));
                }
                send(110, add ? 0 : 1, scenes.size());
                break;
            case 111: // remove a scene, never the last one
                boolean remove = p[0] >= 0 && p[0] < scenes.size() && scenes.size() > 1;
                if (remove) {
                    scenes.remove(p[0]);
                    currentScene = inRange(currentScene, (byte) (scenes.size() - 1));
                    sceneToProgram = inRange(sceneToProgram, (byte) (scenes.size() - 1));
                }
                send(111, remove ? 0 : 1, scenes.size());
                break;
            case 114: System.arraycopy(p, 0, s.doubleTap, 0, 4); break;
            case 115: send(115, s.doubleTap); break;
            case 122: s.micBandwidth = p[0]; break;
            case 123: send(123, s.micBandwidth); break;
            default: return false;
        }
        return true;
    }

    private byte inRange(byte wanted, byte otherwise) {
        return wanted >= 0 && wanted < scenes.size() ? wanted : otherwise;
    }

    private static String text(byte[] p, int from) {
        return new String(Arrays.copyOfRange(p, from, p.length), StandardCharsets.US_ASCII);
    }

    private boolean enabled(int module) {
        return scenes.get(currentScene).rf[module][4] != 0;
    }

    @Override
    protected int lockWord() {
        return 1 | (enabled(1) ? 1 : 2) << 2 | (enabled(2) ? 1 : 2) << 4;
    }

    @Override
    protected void pushStatuses() {
        if (ticks % 60 == 0 && charge > 1) {
            charge--;
        }
        send(64, le32(lockWord()));
        send(65, (enabled(1) ? 1 : 0) | (enabled(2) ? 2 : 0), 0, rssi(0, enabled(1)), rssi(1, enabled(2)));
        send(66, charge <= 10 ? 1 : 0, 1, charge);
    }
}
