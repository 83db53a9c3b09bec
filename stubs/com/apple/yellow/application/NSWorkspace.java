// Stand-in for Yellow Box AppKit's NSWorkspace: opening a file prints its path.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSObject;

import java.io.File;

public class NSWorkspace extends NSObject {

    private static final NSWorkspace sharedWorkspace = new NSWorkspace();

    public static NSWorkspace sharedWorkspace() {
        return sharedWorkspace;
    }

    /** Takes a path or a file: URL; true when that file exists. */
    public boolean openFile(String path) {
        File file = new File(path.replaceFirst("^file:", ""));
        System.out.println("open " + file.getPath());
        return file.exists();
    }
}
