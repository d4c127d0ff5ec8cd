/*
 * Stand-in for Cleveroad's SlidingTutorial (com.cleveroad.slidingtutorial, not served here): one
 * tutorial page, showing the layout its subclass names. The items it provides would move during a
 * swipe; this stand-in keeps the pages still.
 */
package com.cleveroad.slidingtutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class PageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected abstract int getLayoutResId();

    protected abstract TransformItem[] provideTransformItems();
}
