/*
 * Callback that receives a transfer's total length and the bytes moved so far.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box;

public interface OnProgressUpdateListener<T extends Task> {
    void onProgressUpdate(long contentLength,int currentLength);
}
