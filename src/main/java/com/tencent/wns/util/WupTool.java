/*
 * Converts JceStruct objects to and from byte arrays using ENCODE_CODE and extracts named values
 * from packed attribute data. Encoding problems reported through the output stream's callback are
 * stored in a static lastError, which getLastError returns once and then clears, with both sides
 * under the WupTool class lock.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.qq.jce.wup.OldUniAttribute;
import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.OnIllegalArgumentException;
import com.tencent.wns.debug.WnsLog;

import java.nio.ByteBuffer;

public class WupTool {

    private static final String ENCODE_CODE = "UTF-8";
    private static String lastError = null;

    /**
     * Returns null for null input; otherwise writes obj into a new stream and returns its bytes,
     * while the callback logs and records any IllegalArgumentException it is given.
     */
    public static byte[] encodeWup(JceStruct obj) {
        if (obj == null) {
            return null;
        } else {
            JceOutputStream bo = new JceOutputStream();
            bo.a(ENCODE_CODE);
            bo.a(new OnIllegalArgumentException() {
                @Override
                public void onException(IllegalArgumentException error, ByteBuffer bs, int oldlen,
                        int newlen) {
                    WnsLog.e("WUPTOOL", "IllegalArgumentException bs = " + bs + " oldLen = "
                            + oldlen + " newLen = " + newlen, error);
                    synchronized (WupTool.class) {
                        lastError = " IllegalArgumentException bs = " + bs + " oldLen = " + oldlen
                                + " newLen = " + newlen;
                    }
                }
            })
            ;
            obj.writeTo(bo);
            byte[] data = bo.b();
            return data;
        }
    }

    /**
     * clazz needs an accessible no-argument constructor for newInstance; null or empty data, or
     * any exception while creating or reading the object, gives null.
     */
    public static <T extends JceStruct> T decodeWup(Class<T> clazz, byte[] data) {
        if (data != null && data.length > 0) {
            try {
                T obj = clazz.newInstance();
                JceInputStream bi = new JceInputStream(data);
                bi.a(ENCODE_CODE);
                obj.readFrom(bi);
                return obj;
            } catch (Exception e) {
                WnsLog.e("WupTool",
                        "decodeWup error, class[" + clazz.getSimpleName() + "], err : "
                                + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Reading also clears the error, so each recorded error is returned once; with nothing
     * recorded the result is a single space, never null.
     */
    public static String getLastError() {
        String error = null;
        synchronized (WupTool.class) {
            error = lastError;
            lastError = null;
        }
        return error == null ? " " : error;
    }

    /**
     * Returns null for null data or an empty name, and also when unpacking throws, after logging
     * the message.
     */
    public static final Object unpackAttribute(String name, byte[] data) {
        if (data == null || TextUtils.isEmpty(name)) {
            return null;
        }
        UniAttribute attribute = new UniAttribute();
        ((OldUniAttribute) attribute).a(ENCODE_CODE);
        Object result = null;
        try {
            attribute.a(data);
            result = attribute.c(name);
        } catch (Exception e) {
            WnsLog.e("WupTool", "unpackAttribute() " + e.getMessage());
        }
        return result;
    }
}
