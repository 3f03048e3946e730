package com.syvemex.truspertips.network.callback;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Drops results when the owning screen is gone, so handlers never touch a detached fragment or
 * finishing activity. T names the payload type where a caller wants to say it; a subclass that
 * overrides parseResponse must name one (a raw supertype erases the inherited signatures).
 */
public class BasicHttpResultResponseCallback<T> extends HttpResultResponseCallback {
	protected Activity mActivity;
	protected Fragment mFragment;

	@Override
	protected boolean isValid() {
		// Without an explicit fragment, the one hosted by a CommonFragmentActivity is checked
		// instead.
		Fragment fragment = mFragment;
		if (fragment == null) {
			Activity activity = mActivity;
			if (activity instanceof CommonFragmentActivity) {
				fragment = ((CommonFragmentActivity) activity).getFragment();
			}
		}

		if (fragment != null) {
			// A fragment counts as gone if it has no context, its activity fails the check, or it
			// is not added.
			if (fragment.getContext() == null || !TrusperUtils.isValid(fragment.getActivity()) || !fragment.isAdded()) {
				return false;
			}
		}

		Activity activity = mActivity;
		if (activity != null) {
			return TrusperUtils.isValid(activity);
		}
		// With neither owner set there is nothing to outlive, so results are always delivered.
		return true;
	}

	public BasicHttpResultResponseCallback() {
	}

	public BasicHttpResultResponseCallback(HttpResponseHandler delegateHandler) {
		super(delegateHandler);
	}

	public BasicHttpResultResponseCallback(Activity activity) {
		this();
		this.mActivity = activity;
	}

	public BasicHttpResultResponseCallback(Fragment fragment) {
		this();
		this.mFragment = fragment;
	}

	public BasicHttpResultResponseCallback(Object context) {
		this();
		// An argument of any other type is ignored, leaving the callback without owner or
		// delegate.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else if (context instanceof Fragment) {
			mFragment = (Fragment) context;
		} else if (context instanceof HttpResponseHandler) {
			delegateHandler = (HttpResponseHandler) context;
		}
	}

	@Override
	public void onSuccess(HttpResponseResult result, Object data) {
		// A stale owner means neither the base handler nor the delegate is called.
		if (!isValid()) return;

		super.onSuccess(result, data);
	}

	@Override
	public void onError(HttpResponseResult result, Object data) {
		if (!isValid()) return;

		super.onError(result, data);
	}

	@Override
	public void onSucceed(HttpResponseResult<Object> result, Object data) {
	}
}
