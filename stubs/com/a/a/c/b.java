// The handset's stand-in: a plain replacement of the phone's runtime RecordStore class, written for this project (file backed).
package com.a.a.c;

import java.io.*;
import java.util.LinkedHashMap;
import java.util.Map;

public class b {
    private final File file;
    private final LinkedHashMap<Integer, byte[]> records = new LinkedHashMap<>();
    private int nextId = 1;

    private b(File file) { this.file = file; }

    /**
     * Each call builds a separate object from the file, where the phone returns one shared store
     * per name.
     */
    public static b a(String name, boolean create) throws c {
        File dir = new File(System.getProperty("rms.dir", "rms"));
        b s = new b(new File(dir, name + ".rms"));
        if (s.file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(s.file))) {
                s.nextId = in.readInt();
                int n = in.readInt();
                for (int k = 0; k < n; k++) {
                    int id = in.readInt();
                    byte[] d = new byte[in.readInt()];
                    in.readFully(d);
                    s.records.put(id, d);
                }
            } catch (IOException e) {
                throw new c("cannot read " + s.file + ": " + e);
            }
        } else if (!create) {
            throw new c("no record store " + name);
        } else {
            s.save();
        }
        return s;
    }

    private void save() throws c {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(nextId);
            out.writeInt(records.size());
            for (Map.Entry<Integer, byte[]> r : records.entrySet()) {
                out.writeInt(r.getKey());
                out.writeInt(r.getValue().length);
                out.write(r.getValue());
            }
        } catch (IOException e) {
            throw new c("cannot write " + file + ": " + e);
        }
    }

    public int X() throws c { return records.size(); }

    public byte[] t(int id) throws c {
        byte[] d = records.get(id);
        if (d == null) throw new c("no record " + id);
        return d.clone();
    }

    public int e(byte[] data, int off, int len) throws c {
        int id = nextId++;
        records.put(id, java.util.Arrays.copyOfRange(data, off, off + len));
        save();
        return id;
    }

    public void a(int id, byte[] data, int off, int len) throws c {
        if (!records.containsKey(id)) throw new c("no record " + id);
        records.put(id, java.util.Arrays.copyOfRange(data, off, off + len));
        save();
    }

    /**
     * Closing does nothing here, so the store stays usable; a closed store on the phone refuses
     * further calls.
     */
    public void W() throws c { }
}
