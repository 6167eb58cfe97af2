/*
 * Closes a Closeable from a finally block; a failing close is printed and swallowed, so an
 * exception already thrown in the try still propagates.
 */
package com.lorvelix.qdmobile.commonlibrary.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
