/*
 * Stand-in for SnappyDB's com.snappydb.SnappydbException (snappydb-lib; its native library cannot
 * load here). Thrown by the file-backed DB stand-in when a value cannot be stored or read.
 */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }
}
