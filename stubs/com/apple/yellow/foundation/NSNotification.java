// Stand-in for Yellow Box Foundation's NSNotification; the program reads none of its contents.
package com.apple.yellow.foundation;

public class NSNotification extends NSObject {

    public NSNotification(String name, Object object, NSDictionary userInfo) {
    }
}
