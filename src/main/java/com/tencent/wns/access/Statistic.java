/*
 * A record is a sorted map from numeric key to text value, guarded by the map's own monitor so
 * setters, getValue and toLine can run on different threads. Numeric setters store decimal text
 * and a null value removes the key. toLine writes the fields in ascending key order, with names
 * from nameOf and URL-encoded values, which is the line format AccessCollector queues and parses.
 */
package com.tencent.wns.access;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * One statistics record: numbered fields, as set by the callers.
 * <ul>
 * <li>9 uin, 10 command or event name, 11 result code, 12 time cost</li>
 * <li>13 request size, 14 response size, 15 server ip, 16 server port, 17 detail, 18 sequence</li>
 * </ul>
 * Create records with {@link AccessCollector#create()}.
 */
public class Statistic {

	public static final int KEY_UIN = 9;
	public static final int KEY_COMMAND = 10;
	public static final int KEY_RESULT_CODE = 11;
	public static final int KEY_TIME_COST = 12;
	public static final int KEY_REQ_SIZE = 13;
	public static final int KEY_RSP_SIZE = 14;
	public static final int KEY_SERVER_IP = 15;
	public static final int KEY_SERVER_PORT = 16;
	public static final int KEY_DETAIL = 17;
	public static final int KEY_SEQUENCE = 18;

	/**
	 * Indexed by key minus KEY_UIN, so this order must match keys 9 to 18.
	 */
	private static final String[] NAMES = { "uin", "cmd", "code", "tmcost", "reqsize", "rspsize", "serverip", "port", "detail", "seq" };

	/**
	 * TreeMap keeps keys sorted, which fixes the field order toLine writes.
	 */
	private final TreeMap<Integer, String> values = new TreeMap<Integer, String>();

	Statistic() {
	}

	public Statistic setValue(int key, String value) {
		synchronized (values) {
			// A null value clears the field, so it disappears from toLine instead of being written
			// as "null".
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}
		return this;
	}

	public Statistic setValue(int key, int value) {
		return setValue(key, String.valueOf(value));
	}

	public Statistic setValue(int key, long value) {
		return setValue(key, String.valueOf(value));
	}

	public Statistic setValue(int key, short value) {
		return setValue(key, String.valueOf(value));
	}

	public String getValue(int key) {
		synchronized (values) {
			return values.get(key);
		}
	}

	/**
	 * The field name of a key: "uin", "cmd", ... for 9 to 18, "k&lt;key&gt;" for any other.
	 */
	public static String nameOf(int key) {
		if (key >= KEY_UIN && key <= KEY_SEQUENCE) {
			// Example: key 12 gives NAMES[3], "tmcost"; key 5 gives "k5".
			return NAMES[key - KEY_UIN];
		}
		return "k" + key;
	}

	/**
	 * The record as one form-encoded line: name=value pairs joined by '&amp;', in key order.
	 */
	public String toLine() {
		StringBuilder sb = new StringBuilder();
		synchronized (values) {
			for (Map.Entry<Integer, String> entry : values.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Values are URL-encoded, so '&', '=' or a newline inside a value cannot break the
				// pair or line structure; names are written as they are. Example: 9="123" and
				// 10="a b" give "uin=123&cmd=a+b".
				sb.append(nameOf(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public String toString() {
		return "Statistic[" + toLine() + "]";
	}
}
