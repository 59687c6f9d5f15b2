// Stand-in for GCache's io.ganguo.app.gcache.interfaces.Transcoder (GCache is not served by any
// registry): turns cached values into bytes for storage and back.
package io.ganguo.app.gcache.interfaces;

public interface Transcoder {

    byte[] encode(Object value);

    Object decode(byte[] data);
}
