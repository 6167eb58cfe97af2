/*
 * Receives the output path string of a finished video crop.
 */
package com.lorvelix.qdmobile.postartist.presenter;

public interface IEditVideoView extends IBasePresenter {

    /**
     * 剪切完成视频回调
     * @param resultUri
     */
    void onClipVideoWithResult(String resultUri);

}
