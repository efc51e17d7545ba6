package com.mm.zdy.baselibrary.presenter;

/**
 * Base of every presenter: holds the view it reports to.
 */
public class IBasePresenter<V> {

    protected V v;

    public IBasePresenter(V v) {
        this.v = v;
    }
}
