package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

/**
 * Receives the outcome of a {@link WebService} call; override the methods wanted (both do nothing here).
 */
public class WebServiceCallbackAdapter {

    /**
     * The call succeeded; records are the rows it brought (may be empty).
     */
    public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle extras) {
    }

    /**
     * The call failed.
     */
    public void webServiceFail(String errorMessage, Bundle progressInfo) {
    }
}
