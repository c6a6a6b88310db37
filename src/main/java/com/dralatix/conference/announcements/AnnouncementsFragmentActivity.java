/*
 * Activity that hosts the announcements list. It sets a basic layout, then runs setup, binding and
 * styling in that order, and adds the list fragment into the content container.
 */
package com.dralatix.conference.announcements;

import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class AnnouncementsFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // After recreation the fragment manager restores the earlier fragment, so adding one
        // unconditionally would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            AnnouncementsListFragment frag = AnnouncementsListFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
        }
    }
}
