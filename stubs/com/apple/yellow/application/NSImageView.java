// Stand-in for Yellow Box AppKit's NSImageView: printed as its image's size in bytes.
package com.apple.yellow.application;

public class NSImageView extends NSControl {

    private NSImage image;

    public NSImage image() {
        return image;
    }

    public void setImage(NSImage image) {
        this.image = image;
    }

    String consoleValue() {
        return image == null ? "" : image.TIFFRepresentation().length() + " bytes";
    }
}
