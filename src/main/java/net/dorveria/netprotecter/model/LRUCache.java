/*
 * Wraps an access-ordered LinkedHashMap, so get and put both move a key to the newest end, and the
 * eldest entry is dropped after any put that takes the size past maxSize.
 */
package net.dorveria.netprotecter.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用缓存：超过 maxSize 时移除最久未用的一项；服务线程和界面线程共用，方法均同步。
 */
public class LRUCache<K, V> {

	private final LinkedHashMap<K, V> map;

	public LRUCache(final int maxSize) {
		// True selects access order, so even get changes the map and must be synchronized. Example
		// with maxSize 2: put a, put b, get a, put c drops b.
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V remove(K key) {
		return map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int size() {
		return map.size();
	}
}
