// Stand-in for the app's backend, which can't be had: in-memory tables seeded from seed.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Named tables of fastjson rows keyed by their string id, one id counter per table, the stored
 * files (relative url to bytes) and the SMS codes sent (phone to code). Seeded from
 * stubs/server/seed.json (relative to the working directory, the project root).
 */
public class Store {
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
    private final Map<String, Long> counters = new HashMap<String, Long>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, String> sms = new HashMap<String, String>();

    public Store() {
        reset();
    }

    /** Forgets all changes: the tables, files and codes are those of the seed again. */
    public synchronized void reset() {
        tables.clear();
        counters.clear();
        files.clear();
        sms.clear();
        JSONObject seed = JSON.parseObject(readSeed(), Feature.OrderedField);
        for (String t : seed.keySet()) {
            for (Object o : seed.getJSONArray(t)) {
                insert(t, (JSONObject) o);
            }
        }
        seedImages(seed);
    }

    private static String readSeed() {
        try {
            return new String(readAll(new FileInputStream("stubs/server/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<String, JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    public synchronized List<JSONObject> all(String t) {
        return new ArrayList<JSONObject>(table(t).values());
    }

    public synchronized JSONObject get(String t, Object id) {
        return id == null ? null : table(t).get(id.toString());
    }

    /** Rows whose field equals value (compared as text). */
    public synchronized List<JSONObject> find(String t, String field, Object value) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject r : table(t).values()) {
            if (Api.eq(r.get(field), value)) {
                l.add(r);
            }
        }
        return l;
    }

    public JSONObject one(String t, String field, Object value) {
        List<JSONObject> l = find(t, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized String nextId(String t) {
        Long n = counters.get(t);
        n = n == null ? 1 : n + 1;
        counters.put(t, n);
        return n.toString();
    }

    /** Stores the row under its id, giving it the next id when it has none. */
    public synchronized JSONObject insert(String t, JSONObject row) {
        String id = row.getString("id");
        if (id == null || id.isEmpty()) {
            id = nextId(t);
        } else {
            counted(t, id);
        }
        row.put("id", id);
        table(t).put(id, row);
        return row;
    }

    /** Keeps the table's id counter at least at this (numeric) id already given. */
    private void counted(String t, String id) {
        Long n = counters.get(t);
        if (n == null || Long.parseLong(id) > n) {
            counters.put(t, Long.parseLong(id));
        }
    }

    public synchronized JSONObject remove(String t, Object id) {
        return id == null ? null : table(t).remove(id.toString());
    }

    public synchronized byte[] file(String url) {
        return files.get(url);
    }

    public synchronized void putFile(String url, byte[] data) {
        files.put(url, data);
    }

    /**
     * Every seeded text starting with "/seed/" names an image: a small PNG of a colour from its name.
     * The ids of seeded listImages count as given ids of "images" (new images are numbered after them).
     */
    private void seedImages(Object o) {
        if (o instanceof String && ((String) o).startsWith("/seed/")) {
            putFile((String) o, png(0x404040 | (o.hashCode() & 0xBFBFBF)));
        } else if (o instanceof JSONObject) {
            JSONArray images = ((JSONObject) o).getJSONArray("listImages");
            for (int i = 0; images != null && i < images.size(); i++) {
                counted("images", images.getJSONObject(i).getString("id"));
            }
            for (Object v : ((JSONObject) o).values()) {
                seedImages(v);
            }
        } else if (o instanceof JSONArray) {
            for (Object v : (JSONArray) o) {
                seedImages(v);
            }
        }
    }

    private static byte[] png(int rgb) {
        try {
            int w = 32;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
