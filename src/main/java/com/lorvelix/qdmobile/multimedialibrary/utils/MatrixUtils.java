/*
 * Formats an android.graphics.Matrix as text for log lines; a null matrix gives "null".
 */
package com.lorvelix.qdmobile.multimedialibrary.utils;

import android.graphics.Matrix;

/**
 * Matrix helpers for logging.
 */
public final class MatrixUtils {

    private MatrixUtils() {
    }

    /**
     * The nine values of the matrix, row by row, e.g. "[1.0, 0.0, 0.0][0.0, 1.0, 0.0][0.0, 0.0, 1.0]".
     */
    public static String toString(Matrix matrix) {
        if (matrix == null) {
            return "null";
        }
        float[] values = new float[9];
        matrix.getValues(values);
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < 3; row++) {
            // getValues fills the array row by row, so row r holds indices 3r to 3r + 2; for
            // example, row 2 holds 6, 7 and 8.
            sb.append('[')
                    .append(values[row * 3]).append(", ")
                    .append(values[row * 3 + 1]).append(", ")
                    .append(values[row * 3 + 2]).append(']');
        }
        return sb.toString();
    }
}
