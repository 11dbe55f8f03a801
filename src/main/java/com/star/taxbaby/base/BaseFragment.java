/*
 * Base for fragments. onCreateView inflates the subclass's layout and keeps it. onViewCreated then
 * calls initViews with that view, followed by initListeners, and onActivityCreated calls initData.
 * As a result, data loading always starts after views and listeners are in place.
 */
package com.star.taxbaby.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is available to every init hook.
     */
    protected Context mContext;
    /**
     * findId searches only this view, so it works only after onCreateView has stored it.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayout(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
        initListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected abstract int getLayout();

    protected abstract void initViews(View v);

    protected abstract void initData();

    protected abstract void initListeners();

    protected <T extends View> T findId(int id) {
        return view.findViewById(id);
    }

}
