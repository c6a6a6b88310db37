/*
 * Data access for videos; adds nothing to the base DAO beyond tying it to QPVideo.
 */
package com.dralatix.conference.videos.dao;

import com.dralatix.conference.videos.model.QPVideo;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class VideoDAO extends QPBaseDAO<QPVideo> {

	public VideoDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}
}
