/*
 * Base for platform fragments. It inflates the layout named by getLayoutResID, caches it in
 * createdView, and hands it to initView once the host activity is stored. The cache lasts from
 * onCreateView until onDestroyView clears it, so each new view creation inflates afresh.
 */
package seltator.hayr.utilities.baseclasses;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import seltator.hayr.utilities.Utilities;

public abstract class BaseFragment extends Fragment implements BaseLayoutInterface {
    public BaseActivity activity;
    public View createdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (createdView == null) {
            createdView = inflater.inflate(getLayoutResID(),
                    container, false);
            Utilities.setupUI(getActivity(), createdView);
        }

        return createdView;
    }

    @Override
    public void onDestroyView() {
        createdView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to extend BaseActivity. It runs before initView so subclasses
        // can already use activity there.
        this.activity = (BaseActivity) getActivity();
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The generic return lets callers skip casting. It works only while createdView is set,
     * between onCreateView and onDestroyView.
     */
    protected <T extends View> T getView(int id) {
        return createdView.findViewById(id);
    }

    public abstract int getLayoutResID();

    @Override
    public abstract void initView(View mView);
}
