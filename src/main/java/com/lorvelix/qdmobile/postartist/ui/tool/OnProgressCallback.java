/*
 * Listener that receives an integer progress value broadcast by ProgressManager.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

public interface OnProgressCallback {
    void onProgressCallback(int progress);
}
