/*
 * Each helper casts getActivity to BaseActivity and calls its method of the same name. The helpers
 * therefore work only while the fragment is attached to a BaseActivity; otherwise the cast fails
 * or getActivity is null.
 */
package com.raltelio.dingdinglawyer.base;

import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * Base of the app's fragments: the helpers hand on to the host BaseActivity.
 */
public class BaseFragment extends Fragment {

	public Map<String, String> getBaseParams(String type) {
		return ((BaseActivity) getActivity()).getBaseParams(type);
	}

	public void replace(Fragment fragment) {
		((BaseActivity) getActivity()).replace(fragment);
	}

	/**
	 * isAddToBack is passed on unchanged to the activity's replace.
	 */
	public void replace(Fragment fragment, boolean isAddToBack) {
		((BaseActivity) getActivity()).replace(fragment, isAddToBack);
	}

	public void replace(int viewId, Fragment fragment) {
		((BaseActivity) getActivity()).replace(viewId, fragment);
	}
}
