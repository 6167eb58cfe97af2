/*
 * Receives an upload's final result: the download URL on success or an error message.
 */
package com.lorvelix.qdmobile.commonlibrary.network.box.upload;

public interface UploadCallback {
    void onUploadComplete(String url);

    void onUploadErro(String msg);
}
