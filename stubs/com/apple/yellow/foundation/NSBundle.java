// Stand-in for Yellow Box Foundation's NSBundle: the main bundle is the folder the program started in.
package com.apple.yellow.foundation;

import java.io.File;

public class NSBundle extends NSObject {

    private static final NSBundle mainBundle = new NSBundle();

    public static NSBundle mainBundle() {
        return mainBundle;
    }

    public String bundlePath() {
        return System.getProperty("user.dir");
    }

    /** bundle/Resources/name[.type] when that file exists, else null. */
    public String pathForResource(String name, String type) {
        File file = new File(bundlePath() + "/Resources/" + name + (type == null ? "" : "." + type));
        return file.exists() ? file.getPath() : null;
    }
}
