// Stand-in for Yellow Box Foundation's NSDictionary: keys to values, in insertion order.
package com.apple.yellow.foundation;

import java.util.LinkedHashMap;

/**
 * Keys come back from allKeys in insertion order here; Foundation's dictionary promises no order.
 */
public class NSDictionary extends NSObject {

    final LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();

    public NSDictionary() {
    }

    public NSDictionary(NSDictionary dictionary) {
        map.putAll(dictionary.map);
    }

    public int count() {
        return map.size();
    }

    public Object objectForKey(Object key) {
        return map.get(key);
    }

    public NSArray allKeys() {
        return new NSArray(map.keySet().toArray());
    }

    public Object valueForKey(String key) {
        return objectForKey(key);
    }

    public String toString() {
        return map.toString();
    }
}
