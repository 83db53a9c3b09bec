// Stand-in for Yellow Box AppKit's NSModalSession.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

public class NSModalSession extends NSObject {

    final NSWindow window;

    NSModalSession(NSWindow window) {
        this.window = window;
    }
}
