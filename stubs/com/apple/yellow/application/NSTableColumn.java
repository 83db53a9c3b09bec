// Stand-in for Yellow Box AppKit's NSTableColumn.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

public class NSTableColumn extends NSObject {

    public void setEditable(boolean editable) {
    }
}
