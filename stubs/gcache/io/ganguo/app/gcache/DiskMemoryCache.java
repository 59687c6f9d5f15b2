// Part of the stand-in for GCache (io.ganguo.app.gcache): the cache CacheBuilder builds. Entries
// live in memory (least recently used dropped beyond the memory limit) and in one file per key
// under the root folder (least recently used files deleted beyond the disk limit); each carries
// its expiry time and is dropped once that has passed.
package io.ganguo.app.gcache;

import io.ganguo.app.gcache.interfaces.GCache;
import io.ganguo.app.gcache.interfaces.Transcoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class DiskMemoryCache implements GCache {

    private static final class Entry {
        final byte[] data;
        final long expiresAt;

        Entry(byte[] data, long expiresAt) {
            this.data = data;
            this.expiresAt = expiresAt;
        }
    }

    private final Transcoder transcoder;
    private final File root;
    private final long maxDiskBytes;
    private final long maxMemoryBytes;
    private final int defaultCacheTime;
    private final LinkedHashMap<String, Entry> memory = new LinkedHashMap<String, Entry>(16, 0.75f, true);
    private long memoryBytes;

    DiskMemoryCache(Transcoder transcoder, File root, long maxDiskBytes, long maxMemoryBytes, int defaultCacheTime) {
        this.transcoder = transcoder;
        this.root = root;
        this.maxDiskBytes = maxDiskBytes;
        this.maxMemoryBytes = maxMemoryBytes;
        this.defaultCacheTime = defaultCacheTime;
        if (root != null) {
            root.mkdirs();
        }
    }

    @Override
    public void put(String key, Object value) {
        put(key, value, defaultCacheTime);
    }

    @Override
    public synchronized void put(String key, Object value, int cacheTime) {
        Entry e = new Entry(transcoder.encode(value), System.currentTimeMillis() + cacheTime);
        remember(key, e);
        if (root != null) {
            writeFile(key, e);
            trimDisk();
        }
    }

    @Override
    public synchronized Object get(String key) {
        Entry e = memory.get(key);
        if (e == null && root != null) {
            e = readFile(key);
            if (e != null) {
                remember(key, e);
            }
        }
        if (e == null) {
            return null;
        }
        if (e.expiresAt <= System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return transcoder.decode(e.data);
    }

    @Override
    public synchronized void remove(String key) {
        Entry old = memory.remove(key);
        if (old != null) {
            memoryBytes -= old.data.length;
        }
        if (root != null) {
            fileOf(key).delete();
        }
    }

    @Override
    public synchronized void clear() {
        memory.clear();
        memoryBytes = 0;
        File[] files = root == null ? null : root.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void remember(String key, Entry e) {
        Entry old = memory.put(key, e);
        memoryBytes += e.data.length - (old == null ? 0 : old.data.length);
        Iterator<Map.Entry<String, Entry>> it = memory.entrySet().iterator();
        while (memoryBytes > maxMemoryBytes && it.hasNext()) {
            memoryBytes -= it.next().getValue().data.length;
            it.remove();
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(root, name.toString());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void writeFile(String key, Entry e) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(key)));
            try {
                out.writeLong(e.expiresAt);
                out.write(e.data);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            fileOf(key).delete();
        }
    }

    private Entry readFile(String key) {
        File f = fileOf(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                long expiresAt = in.readLong();
                byte[] data = new byte[(int) f.length() - 8];
                in.readFully(data);
                f.setLastModified(System.currentTimeMillis());
                return new Entry(data, expiresAt);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            f.delete();
            return null;
        }
    }

    private void trimDisk() {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxDiskBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxDiskBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
