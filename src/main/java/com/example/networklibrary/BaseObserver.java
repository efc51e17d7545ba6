package com.example.networklibrary;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps the reply envelope: a success code hands the body on, anything else, or a failed
 * request, hands on a message for the user.
 */
public abstract class BaseObserver<T> implements Observer<ResponseModel<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseModel<T> response) {
        if (ResponseModel.SUCCESS.equals(response.getCode())) {
            onSuccess(response.getBody());
        } else {
            onFailure(new IllegalStateException(response.getMsg()), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e, "网络连接失败，请稍后重试");
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e, String errorMsg);
}
