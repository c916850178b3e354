// Stand-in for the JCE output-stream error hook (com.qq.taf.jce): told when growing the write buffer fails.
package com.qq.taf.jce;

import java.nio.ByteBuffer;

/**
 * Set on a {@link JceOutputStream} with {@code a(OnIllegalArgumentException)}. When the stream
 * cannot grow its buffer (the new size is not a valid capacity), it calls {@link #onException}
 * with the buffer as it stood, its old capacity and the requested new one, then rethrows.
 */
public abstract class OnIllegalArgumentException {

    public abstract void onException(IllegalArgumentException error, ByteBuffer buffer, int oldLen,
            int newLen);
}
