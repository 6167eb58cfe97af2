/*
 * Adapts an RxJava Subscriber to the two-method SubscriberOnNextListener callback. Each item from
 * onNext is forwarded to the listener. onError sorts the throwable into a timeout, a failed
 * connection, a server error or anything else, gives the listener a numeric code with a message,
 * and posts a matching toast through UiThreadHandler. With no listener set, items and errors are
 * only logged and no toast appears.
 */
package com.lorvelix.qdmobile.postartist.subscriber;

import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.exception.QDApiException;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.ContextUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

/**
 * 简单的订阅者
 */
public class SimpleSubscriber<T> extends Subscriber<T> {
    private static final String TAG = "SimpleSubscriber";

    /**
     * Held as a raw type, so items of any type are passed on without a type check.
     */
    private SubscriberOnNextListener mSubscriberOnNextListener;

    public SimpleSubscriber(SubscriberOnNextListener onNextListener) {
        mSubscriberOnNextListener = onNextListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unsubscribes only while still subscribed, so calling this twice or after unsubscribing does
     * nothing more.
     */
    public void onCancel() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

    @Override
    public void onNext(T t) {
        if (mSubscriberOnNextListener != null) {
            CommonLogger.d(TAG, "onNext is invoked!");
            mSubscriberOnNextListener.onNext(t);
        }
    }


    @Override
    public void onCompleted() {
        CommonLogger.d(TAG, "onCompleted is invoked!");
    }

    @Override
    public void onError(final Throwable e) {
        CommonLogger.d(TAG, "onError is invoked >>> " + e.getMessage());
        if (e instanceof SocketTimeoutException) {
            if (mSubscriberOnNextListener != null) {
                // A socket timeout is reported as code 1001 with the general network-error text.
                mSubscriberOnNextListener.onError(1001,ContextUtils.getContext().getString(R.string.pa_error_net));
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getContext(), ContextUtils.getContext().getString(R.string.pa_error_net), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (e instanceof ConnectException) {
            if (mSubscriberOnNextListener != null) {
                // A failed connection is reported as code 1003 with its own text.
                mSubscriberOnNextListener.onError(1003,ContextUtils.getContext().getString(R.string.pa_error_net_connect));
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getContext(), ContextUtils.getContext().getString(R.string.pa_error_net_connect), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (e instanceof QDApiException) { // 这里是服务端根据Response返回的错误信息
            if (mSubscriberOnNextListener != null) {
                // The listener gets the server's own code and raw message, while the toast text
                // comes from getErrMsgByErrCode and can differ from that raw message.
                mSubscriberOnNextListener.onError(((QDApiException) e).mErrorCode,((QDApiException) e).mErrMessage);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs later from the handler, so the final e is captured and cast
                        // again here.
                        String erro = QDApiException.getErrMsgByErrCode(((QDApiException) e).mErrorCode, ((QDApiException) e).mErrMessage);
                        Toast.makeText(ContextUtils.getContext(), erro, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            if (mSubscriberOnNextListener != null) {
                // Every other throwable becomes code 1005 with its own message, which may be null,
                // while the toast shows a generic text instead.
                mSubscriberOnNextListener.onError(1005,e.getMessage());
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContextUtils.getContext(), R.string.pa_error_net_normal, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
