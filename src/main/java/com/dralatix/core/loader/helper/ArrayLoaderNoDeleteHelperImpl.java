package com.dralatix.core.loader.helper;

import com.dralatix.adapter.QMArrayAdapter;

import java.util.ArrayList;

/**
 * An {@link ArrayLoaderHelperImpl} for paged lists: each new result is added after the items
 * already shown, none are removed.
 */
public class ArrayLoaderNoDeleteHelperImpl<E> extends ArrayLoaderHelperImpl<QMArrayAdapter<E>, ArrayList<E>> {

	@Override
	protected boolean shouldClearBeforeAdding() {
		return false;
	}
}
