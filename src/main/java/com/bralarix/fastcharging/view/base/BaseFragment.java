/*
 * Serves as a template for the app's fragments: subclasses supply a layout id and do their setup
 * in onViewReady, which runs only after rootView and context are filled.
 */
package com.bralarix.fastcharging.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page: inflates getLayoutId(), keeps the view and the activity in rootView and context, then
 * calls onViewReady.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;

    public abstract int getLayoutId();

    public abstract void onViewReady();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Set before onViewReady so that subclass setup can already use it.
        context = getActivity();
        onViewReady();
        return rootView;
    }
}
