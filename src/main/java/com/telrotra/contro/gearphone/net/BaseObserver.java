/*
 * Splits a server reply into success or failure. onNext compares the reply's code with
 * SUCCESS_CODE, and onError turns a stream error into the same onFailure call, so subclasses
 * implement only the two callbacks.
 */
package com.telrotra.contro.gearphone.net;

import com.telrotra.contro.gearphone.utils.KLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口请求的回调：code 成功时回调 onSuccess，其余情况（包括网络错误）回调 onFailure.
 */
public abstract class BaseObserver<T> implements Observer<BaseResponseEntity<T>> {
    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponseEntity<T> entity) {
        if (entity.getCode() == BaseResponseEntity.SUCCESS_CODE) {
            onSuccess(entity);
        } else {
            KLog.d(TAG, "request failed, code = " + entity.getCode() + ", msg = " + entity.getMsg());
            onFailure(entity.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        KLog.d(TAG, "request error: " + e);
        // The exception's message may be null, and it is passed on as is.
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(BaseResponseEntity<T> baseEntity);

    protected abstract void onFailure(String msg);
}
