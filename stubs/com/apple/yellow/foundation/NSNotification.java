// Stand-in for Yellow Box Foundation's NSNotification.
package com.apple.yellow.foundation;

public class NSNotification extends NSObject {

    private final String name;
    private final Object object;
    private final NSDictionary userInfo;

    public NSNotification(String name, Object object, NSDictionary userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String name() {
        return name;
    }

    public Object object() {
        return object;
    }

    public NSDictionary userInfo() {
        return userInfo;
    }
}
