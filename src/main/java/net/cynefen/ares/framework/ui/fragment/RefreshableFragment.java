/*
 * Fragment base class; each concrete subclass must implement refresh to reload its content.
 */
package net.cynefen.ares.framework.ui.fragment;

import androidx.fragment.app.Fragment;

public abstract class RefreshableFragment extends Fragment {

	public abstract void refresh();
}
