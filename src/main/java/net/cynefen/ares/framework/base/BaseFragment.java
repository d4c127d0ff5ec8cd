package net.cynefen.ares.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: inflates {@link #getLayoutId()}, binds its views, then calls decodeArguments,
 * initView, initData and setListener in that order. Clicks wired to the fragment land in onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // fragments with @BindView and @OnClick fields rely on this binding
        ButterKnife.bind(this, rootView);
        decodeArguments();
        initView(rootView);
        initData();
        setListener();
        return rootView;
    }

    protected abstract int getLayoutId();

    public abstract void decodeArguments();

    public abstract void initView(View rootView);

    public abstract void initData();

    public abstract void setListener();

    /**
     * Fragments that pass themselves as a click listener override this; the others wire no view
     * to it, so there is nothing to handle here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Called by the host activity on back. Returns true when the fragment consumed the key.
     */
    public boolean onBackPressed() {
        return false;
    }
}
