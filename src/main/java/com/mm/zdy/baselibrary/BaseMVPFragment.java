package com.mm.zdy.baselibrary;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab pages driven by a presenter: inflates the layout, creates the presenter, then
 * lets the page bind its views.
 */
public abstract class BaseMVPFragment<P> extends Fragment {

    protected P presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayout(), container, false);
        presenter = createPresenter();
        initView(root);
        return root;
    }

    protected abstract P createPresenter();

    public abstract int getLayout();

    public abstract void initView(View root);
}
