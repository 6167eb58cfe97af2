/*
 * Single-method listener that receives a result file path, which is null on failure.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

public interface Callback {

    public void onResult(String path);

}
