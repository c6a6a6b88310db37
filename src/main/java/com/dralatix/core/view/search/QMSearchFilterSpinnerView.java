/*
 * A drop-down spinner for picking a search filter. Its two-argument constructor, the one layout
 * inflation calls, uses the action-bar drop-down style attribute as its default style.
 */
package com.dralatix.core.view.search;

import android.content.Context;
import android.util.AttributeSet;

import com.dralatix.core.view.abs.IcsSpinner;
import com.dralatix.ita.napaexpo2015.R;

public class QMSearchFilterSpinnerView extends IcsSpinner
{
    public QMSearchFilterSpinnerView(Context context, AttributeSet attrs) 
    {
        super(context, attrs, R.attr.actionDropDownStyle);
    }

    public QMSearchFilterSpinnerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
