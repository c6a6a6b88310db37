package com.dralatix.conference.start.adapter;

import com.dralatix.quickstart.configuration.QPComponent;

/**
 * A row of the home drawer: a component, or a plain title with an icon.
 */
public class DrawerItem {

    private QPComponent mQPComponent;
    private String mTitle;
    private int mIconResId;
    private String mNotificationText;

    public QPComponent getQPComponent() {
        return mQPComponent;
    }

    public void setQPComponent(QPComponent qpComponent) {
        this.mQPComponent = qpComponent;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getNotificationText() {
        return mNotificationText;
    }
}
