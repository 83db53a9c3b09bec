// Stand-in for Yellow Box Enterprise Objects' EOSortOrdering: sorts on keys' values, nulls first.
package com.apple.yellow.eocontrol;

import com.apple.yellow.foundation.NSArray;
import com.apple.yellow.foundation.NSObject;
import com.apple.yellow.foundation.NSSelector;

import java.util.Arrays;

public class EOSortOrdering {

    public static final NSSelector CompareAscending = new NSSelector("compareAscending", new Class[] { Object.class });
    public static final NSSelector CompareDescending = new NSSelector("compareDescending", new Class[] { Object.class });
    public static final NSSelector CompareCaseInsensitiveAscending = new NSSelector("compareCaseInsensitiveAscending", new Class[] { Object.class });

    private final String key;
    private final NSSelector selector;

    private EOSortOrdering(String key, NSSelector selector) {
        this.key = key;
        this.selector = selector;
    }

    public static EOSortOrdering sortOrderingWithKey(String key, NSSelector selector) {
        return new EOSortOrdering(key, selector);
    }

    public static NSArray sortedArrayUsingKeyOrderArray(NSArray array, final NSArray orderings) {
        Object[] sorted = new Object[array.count()];
        for (int i = 0; i < sorted.length; i++) sorted[i] = array.objectAtIndex(i);
        Arrays.sort(sorted, (first, second) -> {
            for (int i = 0; i < orderings.count(); i++) {
                int order = ((EOSortOrdering) orderings.objectAtIndex(i)).compare((NSObject) first, (NSObject) second);
                if (order != 0) return order;
            }
            return 0;
        });
        return new NSArray(sorted);
    }

    /**
     * The selector is never invoked here, unlike EOF, which calls it on each value; only
     * CompareDescending and CompareCaseInsensitiveAscending change the order, and numbers always
     * compare by their double values.
     */
    private int compare(NSObject first, NSObject second) {
        Object one = first.valueForKey(key), other = second.valueForKey(key);
        int order;
        if (one == null || other == null) order = one == null ? (other == null ? 0 : -1) : 1;
        else if (one instanceof Number && other instanceof Number) order = Double.compare(((Number) one).doubleValue(), ((Number) other).doubleValue());
        else if (selector == CompareCaseInsensitiveAscending) order = one.toString().compareToIgnoreCase(other.toString());
        else order = ((Comparable) one).compareTo(other);
        return selector == CompareDescending ? -order : order;
    }
}
