/*
 * Base fragment that gives subclasses a page listener and a flag telling whether a child is
 * showing.
 */
package com.syvalor.milobeyond.fragment;

import android.support.v4.app.Fragment;

import com.syvalor.milobeyond.listener.PageFragmentListener;

public class BaseFragment extends Fragment {
	protected PageFragmentListener mListener;
    private boolean mShowingChild;
    
    protected boolean isShowingChild() {
        return mShowingChild;
    }

    public void setShowingChild(boolean showingChild) {
        mShowingChild = showingChild;
    }
}
