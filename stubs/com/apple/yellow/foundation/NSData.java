// Stand-in for Yellow Box Foundation's NSData: an immutable block of bytes.
package com.apple.yellow.foundation;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class NSData extends NSObject {

    private final byte[] bytes;

    public NSData(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The whole content of the file, empty when it cannot be read. */
    public NSData(File file) {
        this(toURL(file));
    }

    /** The content at the URL, empty when the URL is null or cannot be read. */
    public NSData(URL url) {
        this(read(url));
    }

    private static URL toURL(File file) {
        try {
            return file.toURI().toURL();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(URL url) {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public int length() {
        return bytes.length;
    }

    public byte[] bytes() {
        return bytes;
    }

    /** Writes to a file: URL, through a temporary file when atomically is set. */
    public boolean writeToURL(URL url, boolean atomically) {
        try {
            File file = new File(url.getPath());
            File written = atomically ? new File(file.getPath() + ".tmp") : file;
            Files.write(written.toPath(), bytes);
            if (atomically) Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean equals(Object other) {
        return other instanceof NSData && Arrays.equals(bytes, ((NSData) other).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public String toString() {
        return "<" + bytes.length + " bytes>";
    }
}
