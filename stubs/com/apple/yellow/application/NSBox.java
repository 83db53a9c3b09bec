// Stand-in for Yellow Box AppKit's NSBox.
package com.apple.yellow.application;

public class NSBox extends NSView {

    public void setContentView(NSView view) {
        contents.clear();
        contents.put(view.name, view);
    }
}
