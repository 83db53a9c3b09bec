// Stand-in for Yellow Box AppKit's NSImage: the picture's data, never decoded.
package com.apple.yellow.application;

import com.apple.yellow.foundation.NSData;
import com.apple.yellow.foundation.NSObject;

import java.net.URL;

public class NSImage extends NSObject {

    private final NSData data;

    public NSImage(NSData data) {
        this.data = data;
    }

    public NSImage(URL url) {
        this(new NSData(url));
    }

    /** The data the image was made from. */
    public NSData TIFFRepresentation() {
        return data;
    }
}
