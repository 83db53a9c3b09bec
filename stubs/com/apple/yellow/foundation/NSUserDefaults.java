// Stand-in for Yellow Box Foundation's NSUserDefaults: the argument domain is Java's system properties.
package com.apple.yellow.foundation;

public class NSUserDefaults extends NSObject {

    private static final NSUserDefaults standardUserDefaults = new NSUserDefaults();

    public static NSUserDefaults standardUserDefaults() {
        return standardUserDefaults;
    }

    public String stringForKey(String key) {
        return System.getProperty(key);
    }
}
