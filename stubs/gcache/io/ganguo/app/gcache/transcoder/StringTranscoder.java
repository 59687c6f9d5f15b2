// Stand-in for GCache's io.ganguo.app.gcache.transcoder.StringTranscoder: stores strings as UTF-8.
package io.ganguo.app.gcache.transcoder;

import io.ganguo.app.gcache.interfaces.Transcoder;

import java.nio.charset.StandardCharsets;

public class StringTranscoder implements Transcoder {

    @Override
    public byte[] encode(Object value) {
        return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Object decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
