// Stand-in for Yellow Box Foundation's NSMutableDictionary: storing null removes the key.
package com.apple.yellow.foundation;

public class NSMutableDictionary extends NSDictionary {

    public NSMutableDictionary() {
    }

    public NSMutableDictionary(NSDictionary dictionary) {
        super(dictionary);
    }

    /**
     * A null value removes the key, unlike Foundation, which rejects a null object.
     */
    public void setObjectForKey(Object value, Object key) {
        if (value == null) map.remove(key);
        else map.put(key, value);
    }

    public void removeAllObjects() {
        map.clear();
    }

    public void addEntriesFromDictionary(NSDictionary dictionary) {
        map.putAll(dictionary.map);
    }

    public void takeValueForKey(Object value, String key) {
        setObjectForKey(value, key);
    }
}
