// Stand-in for the util library's StreamCtrl.
package fr.univlr.cri.util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;

public class StreamCtrl {

    /** A 4-byte length, then that many bytes. */
    public static String readStringFromStream(DataInputStream stream) throws IOException {
        byte[] bytes = new byte[Math.max(stream.readInt(), 0)];
        stream.readFully(bytes);
        return new String(bytes);
    }

    /** Closes a stream or a socket; errors and null are ignored. */
    public static void forceClose(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
        }
    }
}
