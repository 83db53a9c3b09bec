// Stand-in for Yellow Box Foundation's NSArray: an ordered list of objects.
package com.apple.yellow.foundation;

import java.util.ArrayList;
import java.util.Arrays;

public class NSArray extends NSObject {

    final ArrayList<Object> list = new ArrayList<Object>();

    public NSArray() {
    }

    public NSArray(Object object) {
        list.add(object);
    }

    public NSArray(Object[] objects) {
        list.addAll(Arrays.asList(objects));
    }

    public NSArray(NSArray array) {
        if (array != null) list.addAll(array.list);
    }

    public int count() {
        return list.size();
    }

    public Object objectAtIndex(int index) {
        return list.get(index);
    }

    /** The array of each element's value for key. */
    public Object valueForKey(String key) {
        NSMutableArray values = new NSMutableArray();
        for (Object element : list) values.addObject(((NSObject) element).valueForKey(key));
        return values;
    }

    public String toString() {
        return list.toString();
    }
}
