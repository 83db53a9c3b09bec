// Stand-in for Yellow Box AppKit's NSResponder: what windows and views share on the console host.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

import java.util.LinkedHashMap;

public class NSResponder extends NSObject {

    /** The object's name in its nib. */
    String name;

    /** The objects it holds, by name, in nib order. */
    final LinkedHashMap<String, Object> contents = new LinkedHashMap<String, Object>();

    public void keyUp(NSEvent event) {
    }

    /** The value printed with the window, or null for none. */
    String consoleValue() {
        return null;
    }

    /** Acts as the user would for an event carrying this text. */
    void takeEvent(String text) {
    }
}
