/*
 * Receives broadcasts carrying a video processing result and forwards the result to the image
 * engine's handler as a message with what set to 0. Broadcasts without extras are dropped, and a
 * missing handler raises QDMobileException.
 */
package com.lorvelix.qdmobile.postartist.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvelix.qdmobile.commonlibrary.exception.QDMobileException;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;

public final class ProcessReceiver extends BroadcastReceiver {
    private static final String TAG = ProcessReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        CommonLogger.d(TAG, "onReceive >>> ");

        VideoElementView.VideoResult resultVideo = bundle.getParcelable("extra_process_video_result");
        // Message.obtain takes a message from the shared pool; sendMessage then queues it for the
        // handler, which delivers it on the handler's thread.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = resultVideo;

        // The handler comes from the ImageEngine singleton and can be null; in that case the
        // method throws before anything is sent.
        Handler handler = ImageEngine.getInstance().getHandler();
        if (handler == null) {
            throw new QDMobileException("image engine handler is null!");
        }

        CommonLogger.d(TAG, "onReceive >>> " + resultVideo.toString());
        handler.sendMessage(message);
    }

}
