// Stand-in for GCache's io.ganguo.app.gcache.CacheBuilder (GCache is not served by any registry):
// configures and builds a disk + memory cache (see DiskMemoryCache).
package io.ganguo.app.gcache;

import io.ganguo.app.gcache.interfaces.GCache;
import io.ganguo.app.gcache.interfaces.Transcoder;
import io.ganguo.app.gcache.transcoder.StringTranscoder;

import java.io.File;

public class CacheBuilder {

    private Transcoder transcoder = new StringTranscoder();
    private File root;
    private long maxDiskBytes = 10 * 1024 * 1024;
    private long maxMemoryBytes = 1024 * 1024;
    private int defaultCacheTime = 60 * 1000;

    public static CacheBuilder newBuilder() {
        return new CacheBuilder();
    }

    public CacheBuilder withTranscoder(Transcoder transcoder) {
        this.transcoder = transcoder;
        return this;
    }

    /** Folder of the disk part; without one the cache is memory only. */
    public CacheBuilder withCacheRootDirectory(File root) {
        this.root = root;
        return this;
    }

    public CacheBuilder maxDiskUsageBytes(int bytes) {
        maxDiskBytes = bytes;
        return this;
    }

    public CacheBuilder maxMemoryUsageBytes(int bytes) {
        maxMemoryBytes = bytes;
        return this;
    }

    /** Lifetime in milliseconds of entries put without one. */
    public CacheBuilder defaultCacheTime(int millis) {
        defaultCacheTime = millis;
        return this;
    }

    public GCache build() {
        return new DiskMemoryCache(transcoder, root, maxDiskBytes, maxMemoryBytes, defaultCacheTime);
    }
}
