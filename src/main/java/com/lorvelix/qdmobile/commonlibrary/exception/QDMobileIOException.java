/*
 * Final checked IOException subtype created from either a message or a wrapped cause.
 */
package com.lorvelix.qdmobile.commonlibrary.exception;

import java.io.IOException;

public final class QDMobileIOException extends IOException {
    public QDMobileIOException(String message) {
        super(message);
    }
    public QDMobileIOException(Throwable throwable) {
        super(throwable);
    }
}
