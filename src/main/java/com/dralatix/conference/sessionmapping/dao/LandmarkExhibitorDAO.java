package com.dralatix.conference.sessionmapping.dao;

import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.interactivemaps.dao.LandmarkObjectBaseDAO;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * Links the exhibitors to the landmarks (booths) of the interactive maps.
 */
public class LandmarkExhibitorDAO extends LandmarkObjectBaseDAO {

	public LandmarkExhibitorDAO(QPQuickEvent quickEvent, ExhibitorDAO exhibitorDAO) {
		super(quickEvent, exhibitorDAO);
	}
}
