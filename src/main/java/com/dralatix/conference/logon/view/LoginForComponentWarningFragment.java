/*
 * Tells the user that a component requires login and offers a button to request it. The host
 * activity must implement LoginPromptFragmentListener, which is checked when the fragment
 * attaches. The component is resolved in onCreate from the "component_id" argument, and the prompt
 * names it, or is left empty when no component is found. The button passes that component and the
 * fragment's own arguments back to the host.
 */
package com.dralatix.conference.logon.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class LoginForComponentWarningFragment extends QMFragment {

	private QPComponent mComponentToLogin;
	private LoginPromptFragmentListener mLoginPromptFragListener;

	private TextView mInstructionTV;
	private Button mLoginButton;

	public interface LoginPromptFragmentListener {

		public void requestLoginForComponent(QPComponent qpComponent, Bundle bundle);
	}

	/**
	 * Only ids go into the arguments; onCreate resolves the component again from component_id, and
	 * snapEventAppId travels unchanged to the listener.
	 */
	public static LoginForComponentWarningFragment newInstance(QPComponent comp) {
		LoginForComponentWarningFragment frag = new LoginForComponentWarningFragment();
		Bundle bundle = new Bundle();
		bundle.putString("component_id", comp.getComponentId());
		bundle.putString("snapEventAppId", comp.getQPQuickEvent().getAppId());
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * Accepts a bundle such as the one handed to requestLoginForComponent; it must carry
	 * component_id for the prompt to name a component.
	 */
	public static LoginForComponentWarningFragment newInstance(Bundle bundle) {
		LoginForComponentWarningFragment frag = new LoginForComponentWarningFragment();
		if(bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is rethrown as IllegalArgumentException naming the activity and the
		// required interface.
		try {
			mLoginPromptFragListener = (LoginPromptFragmentListener) activity;
		} catch (Exception e) {
			throw new IllegalArgumentException(ActivityUtility.getObjectTag(activity)
					+ " must implement " + LoginPromptFragmentListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments().containsKey("component_id")) {
			String componentId = getArguments().getString("component_id");
			// A missing or unknown id leaves mComponentToLogin null, so the message stays empty
			// and the listener receives null.
			mComponentToLogin = qpQuickEvent.getQPComponentsById().get(componentId);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Order matters: styling and binding use the views that setupFragment looks up in mView.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}
	
	@Override
	protected void setupFragment(View v) {
		super.setupFragment(v);
		
		mInstructionTV = (TextView) v.findViewById(R.id.loginPromptInstructionTV);
		mLoginButton  = (Button) v.findViewById(R.id.loginPromptButton);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		mLoginButton.setOnClickListener(getLoginRequestOnClickListener());
		// Stays empty when no component was resolved.
		String message = "";
		if (mComponentToLogin != null) {
			message = "Login is required to access " + mComponentToLogin.getTitle() + ". "
					+ "Would you like to login now? ";
		}
		TextUtility.setText(mInstructionTV, message);
	}

	private View.OnClickListener getLoginRequestOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The original arguments are passed on, so the host also receives component_id and
				// snapEventAppId.
				mLoginPromptFragListener.requestLoginForComponent(mComponentToLogin, getArguments());
			}
		};
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mInstructionTV, styleSheet);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.login_component_warning;
	}
}
