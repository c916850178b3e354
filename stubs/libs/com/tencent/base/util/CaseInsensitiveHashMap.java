// Stand-in for the Tencent base library's CaseInsensitiveHashMap: a String-keyed HashMap whose lookups ignore case.
package com.tencent.base.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CaseInsensitiveHashMap<V> extends HashMap<String, V> {

	private static final long serialVersionUID = 1L;

	/** A copy of a config map in which both the outer and the inner keys ignore case; null stays null. */
	public static Map<String, Map<String, Object>> transform(Map<String, Map<String, Object>> values) {
		if (values == null) {
			return null;
		}
		CaseInsensitiveHashMap<Map<String, Object>> out = new CaseInsensitiveHashMap<Map<String, Object>>();
		for (Map.Entry<String, Map<String, Object>> e : values.entrySet()) {
			Map<String, Object> inner = null;
			if (e.getValue() != null) {
				inner = new CaseInsensitiveHashMap<Object>();
				inner.putAll(e.getValue());
			}
			out.put(e.getKey(), inner);
		}
		return out;
	}

	private static Object fold(Object key) {
		return key instanceof String ? ((String) key).toLowerCase(Locale.US) : key;
	}

	@Override
	public V put(String key, V value) {
		return super.put((String) fold(key), value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends V> m) {
		for (Map.Entry<? extends String, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public V get(Object key) {
		return super.get(fold(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(fold(key));
	}

	@Override
	public V remove(Object key) {
		return super.remove(fold(key));
	}
}
