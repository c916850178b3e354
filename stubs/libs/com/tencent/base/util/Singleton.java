// Stand-in for the Tencent base library's Singleton: lazily creates one instance through create().
package com.tencent.base.util;

public abstract class Singleton<T> {

	private volatile T instance;

	protected abstract T create();

	public final T get() {
		if (instance == null) {
			synchronized (this) {
				if (instance == null) {
					instance = create();
				}
			}
		}
		return instance;
	}
}
