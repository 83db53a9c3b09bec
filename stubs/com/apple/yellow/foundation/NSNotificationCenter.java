// Stand-in for Yellow Box Foundation's NSNotificationCenter: calls each matching observer's selector.
package com.apple.yellow.foundation;

import java.util.ArrayList;

public class NSNotificationCenter extends NSObject {

    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

    /** Each entry: observer, selector, name (null for any), object (null for any). */
    private final ArrayList<Object[]> observers = new ArrayList<Object[]>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    public void addObserver(Object observer, NSSelector selector, String name, Object object) {
        observers.add(new Object[] { observer, selector, name, object });
    }

    public void postNotification(String name, Object object) {
        postNotification(name, object, null);
    }

    public void postNotification(String name, Object object, NSDictionary userInfo) {
        // Observers get a notification without its name, object or userInfo, since this stub's
        // NSNotification drops them, unlike Foundation's.
        NSNotification notification = new NSNotification(name, object, userInfo);
        for (Object[] entry : new ArrayList<Object[]>(observers)) {
            if ((entry[2] == null || entry[2].equals(name)) && (entry[3] == null || entry[3] == object))
                ((NSSelector) entry[1]).invoke(entry[0], notification);
        }
    }
}
