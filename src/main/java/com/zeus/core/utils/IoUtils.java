package com.zeus.core.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Null-safe; an IOException on close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still propagates.
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
