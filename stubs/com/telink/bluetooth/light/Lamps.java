package com.telink.bluetooth.light;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lamps of the meshes (outside devices), read from stubs/lamps.txt (or the file named by the
 * system property telink.lamps), each in the mesh the file names; any other mesh starts with no lamps. Tests read here
 * what the lamps received (sent) and each lamp's state (lamp(address)).
 */
public final class Lamps {

    /** A frame that reached the mesh. */
    public static class Frame {
        public final int opcode;
        public final int address;
        public final byte[] params;

        Frame(byte opcode, int address, byte[] params) {
            this.opcode = opcode & 0xFF;
            this.address = address;
            this.params = params;
        }
    }

    /** Every frame that reached the mesh (while logged in), oldest first. */
    public static final List<Frame> sent = Collections.synchronizedList(new ArrayList<Frame>());

    private static final Map<String, Map<Integer, Lamp>> meshes = new HashMap<>();
    private static String currentMesh;

    /** Forgets every frame and lamp state; the light service does this when it is created. */
    public static synchronized void reset() {
        sent.clear();
        meshes.clear();
        currentMesh = null;
    }

    /** The lamp at the address in the mesh used last, or null. */
    public static synchronized Lamp lamp(int address) {
        return currentMesh == null ? null : mesh(currentMesh).get(address);
    }

    /** The lamps of the mesh, by address; the file's lamps of that mesh on first use. */
    static synchronized Map<Integer, Lamp> mesh(String name) {
        currentMesh = name;
        Map<Integer, Lamp> lamps = meshes.get(name);
        if (lamps == null) {
            lamps = load(name);
            meshes.put(name, lamps);
        }
        return lamps;
    }

    private static Map<Integer, Lamp> load(String mesh) {
        Map<Integer, Lamp> lamps = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("telink.lamps", "stubs/lamps.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 4 || f[0].startsWith("#") || !f[0].equals(mesh)) continue;
                int address = Integer.parseInt(f[1]);
                lamps.put(address, new Lamp(address, Integer.parseInt(f[2], 16), f[3]));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in lamps file missing", e);
        }
        return lamps;
    }
}
