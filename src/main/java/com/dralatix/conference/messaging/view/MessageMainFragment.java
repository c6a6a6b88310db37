/*
 * Container fragment that chooses a child screen from the messaging component's type. An in-app
 * type shows the message center. An email type shows the compose fragment with the
 * reset-after-send flag set and this fragment as its target. onMessageSentSuccess reruns
 * bindContents, which replaces the child with a new one.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPComponent;

public class MessageMainFragment extends QMFragment implements MessageComposeListener {

	public static MessageMainFragment newInstance(Bundle bundle) {
		MessageMainFragment frag = new MessageMainFragment();
		if(bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_activity_basic;
	}

	@Override
	protected void styleViews() {
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// comp is always null here, so the lookup always runs. The check below skips everything
		// when no messaging component is registered.
		QPComponent comp = null;
		if(comp == null)
			comp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPMessagingComponent.getComponentName());
		
		if(comp != null) {
			Fragment frag = null;
			Bundle bundle = this.getArguments();
			
			// The type is read from the inherited qpComponent, not from the comp found above.
			QPMessagingComponent.MESSAGING_TYPE messagingType = ((QPMessagingComponent)qpComponent).getMessagingType();
			if(QPMessagingComponent.MESSAGING_TYPE.in_app.equals(messagingType)) {
				frag = MessageCenterFragment.newInstance(bundle);
			}else if(QPMessagingComponent.MESSAGING_TYPE.email.equals(messagingType)) {
				// When arguments exist, the flag is written into this fragment's own arguments
				// bundle, which is then passed on.
				if(bundle == null) bundle = new Bundle();
				bundle.putBoolean("messageComposeResetAfterSend", true);
				frag = MessageComposeFragment.newInstance(bundle);
				// Targeting this fragment makes the compose fragment use it as its listener.
				frag.setTargetFragment(this, 99);
			}
			
			
			// No child is added for any other messaging type.
			if(frag != null) {
				getChildFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
			}
		}
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

	@Override
	public void onMessageSentSuccess() {
		// Rebuilding replaces the current child with a new one.
		bindContents();
	}

}
