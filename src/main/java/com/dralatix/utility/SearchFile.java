package com.dralatix.utility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name starts with a given name: a downloaded file is named with a
 * unique name followed by the extension of its content type.
 */
public class SearchFile implements FilenameFilter {

	private final String mFileName;

	public SearchFile(String fileName) {
		mFileName = fileName;
	}

	@Override
	public boolean accept(File dir, String name) {
		return mFileName != null && name != null && name.startsWith(mFileName);
	}
}
