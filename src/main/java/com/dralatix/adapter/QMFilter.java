package com.dralatix.adapter;

import android.widget.Filter;

/**
 * Base of the search filters the list adapters run on their rows (see QMHeaderRowArrayAdapterNew).
 */
public abstract class QMFilter extends Filter {
}
