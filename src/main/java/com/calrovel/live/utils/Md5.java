/*
 * Computes lowercase hex MD5 digests and signs request parameters. sign adds a timestamp and a
 * random number to the caller's map and builds a sorted, URL-encoded query string with
 * buildQueryString. It then URL-encodes that string, Base64-encodes it, MD5-hashes it,
 * RSA-encrypts the hash with the embedded public key and Base64-encodes the result. Errors are
 * printed and give null.
 */
package com.calrovel.live.utils;

import com.calrovel.live.utils.string.security.Base64Utils;
import com.calrovel.live.utils.string.security.RSAEncrypt;
import com.calrovel.live.utils.string.security.RSAUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Md5 {
    private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxW8b5gXl1RdJ4CrV5vpO\n" +
            "Iszj3sxvPQQWIkfHCRmoXXC+TELIm9W7hlJY+dRDEehcklDf8S0OqCOEPEsw4pvn\n" +
            "7sLZ19CDofHzvRG1UVdxu+4BYk7toBJFByOTFON5d88XYwpfS5AEW+jJiDMLSPYx\n" +
            "IcWjXBTklNVDKVHYHfpTCZq43rlJC5byU37z9688/rPuxU5S8nEGZY4CfNDGIsL6\n" +
            "fN0WO5vKppIDouyvc7fx8KrimfBIzfP1nK6d92tj1W1KYeW5xu1Ijo5S4iuLq0ts\n" +
            "ZwzYf4T/4EH8lxkYy9N+fOgXPbgwIKc1jUUCC5kOK+z+j1cKhJ8lBR9P3G5quKZ8\n" +
            "0QIDAQAB";
    public static String md5(String source) {
        String signStr = null;
        try{
            StringBuffer sb = new StringBuffer();
            //声明MD5加密组件
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md5.update(source.getBytes());
            //通过内部操作得到加密后的byte数组
            byte[] digradBytes = md5.digest();

            for (int i = 0; i < digradBytes.length; i++) {
                // Java bytes are signed, so -1 becomes 255 and prints as ff. Values below 16 get a
                // leading 0, so 10 gives 0a, which keeps the result at 32 hex characters.
                int n = (int) digradBytes[i];
                if (n < 0) {
                    n = 256 + n;
                }
                if (n < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(n));
            }
            signStr = sb.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return signStr;
    }

    public static String sign(Map<String, String> map) {
        String signResult = null;
        Date date = new Date();
        // The caller's map is changed in place, so it still holds timestamp and randstr after the
        // call.
        map.put("timestamp",TCUtils.timestampFromDate(new SimpleDateFormat("yyyyMMddHHmmss").format(date)));
        // nextInt(999999) gives 0 to 999998, the modulo leaves that unchanged, and the +1 shifts
        // the range to 1 to 999999.
        map.put("randstr",String.valueOf((new SecureRandom().nextInt(999999)%999999+1)));
        String signStr = buildQueryString(map, true, false);

        // The query string already holds encoded values and is URL-encoded again as a whole, so a
        // % inside it becomes %25.
        byte[] uuuu = URLEncoder.encode(signStr).getBytes();

        try {
            String signStr2 = Md5.md5(Base64Utils.encode(uuuu));
            PublicKey publicKeyObj = RSAEncrypt.loadPublicKey(publicKey);
            byte[] dddd = RSAUtils.encryptByPublicKey(signStr2.getBytes(), publicKeyObj);
            String signResult2 = Base64Utils.encode(dddd);
            signResult = signResult2;
        }catch (Exception e){
            e.printStackTrace();
        }
        return signResult;
    }

    /**
     * 根据参数构建http request query string
     */
    public static String buildQueryString(Map<String, String> paramsMap,
                                          boolean encode, boolean toLowerCase) {
        String queryString = null;
        try {
            List<Entry<String, String>> params = new ArrayList<Entry<String, String>>(
                    paramsMap.entrySet());
            // Entries are ordered by key with String.compareTo, that is by character code, so
            // uppercase keys sort before lowercase ones.
            Collections.sort(params,
                    new Comparator<Entry<String, String>>() {
                        @Override
                        public int compare(Entry<String, String> arg0,
                                           Entry<String, String> arg1) {
                            return ((Map.Entry<String, String>) arg0).getKey()
                                    .toString()
                                    .compareTo(
                                            ((Map.Entry<String, String>) arg1)
                                                    .getKey());
                        }
                    });
            StringBuilder sb = new StringBuilder();
            for (Entry<String, String> entry : params) {
                if (entry.getKey() != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (encode) {
                        // URLEncoder turns spaces into + and leaves * as it is, so * is replaced
                        // with %2A here.
                        value = URLEncoder.encode(value, "utf-8").replace("*", "%2A").replace(":","%3A");
                    }
                    // Only the key is lowercased, and only after sorting, so the order still
                    // follows the original keys.
                    if (toLowerCase) {
                        sb.append(key.toLowerCase() + "=" + value);
                    } else {
                        sb.append(key + "=" + value);
                    }
                    sb.append("&");
                }
            }
            queryString = sb.toString();
            // Drops the trailing &; an empty map gives an empty string. For example, {b=x y, a=1}
            // with encode gives a=1&b=x+y.
            if (!queryString.isEmpty()) {
                queryString = queryString.substring(0,
                        queryString.length() - 1);
            }
        } catch (Exception e) {
            // Any failure, such as a null value while encoding, gives null rather than a partial
            // string.
            queryString = null;
        }
        return queryString;
    }
}
