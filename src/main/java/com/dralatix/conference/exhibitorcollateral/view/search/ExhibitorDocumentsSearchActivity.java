/*
 * Replaces the documents search screen's adapter with one that lists exhibitor documents. It reads
 * them through the DAO held by the exhibitor collateral component registered on the event.
 */
package com.dralatix.conference.exhibitorcollateral.view.search;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.documents.view.search.DocumentsSearchActivity;
import com.dralatix.conference.exhibitorcollateral.QPExhibitorCollateralComponent;
import com.dralatix.conference.exhibitorcollateral.adapter.ExhibitorDocumentRowCursorAdapter;
import com.dralatix.conference.exhibitorcollateral.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.ita.napaexpo2015.R;

public class ExhibitorDocumentsSearchActivity extends DocumentsSearchActivity {
	
	public void setupAdapters(){
		// The entry stored under the collateral component's name must be a
		// QPExhibitorCollateralComponent, or the cast throws ClassCastException.
		QPExhibitorCollateralComponent exhibitorCollateralComponent = (QPExhibitorCollateralComponent) getQPQuickEvent().getQPComponentsByName().get(QPExhibitorCollateralComponent.getComponentName());
		ExhibitorDocumentDAOImpl exhibitorDocumentDAO = exhibitorCollateralComponent.getExhibitorDocumentDAO();
		// The adapter is built with a null cursor and is given the current user's attendee id and
		// the event's localer.
		mCurrentAdapter = new ExhibitorDocumentRowCursorAdapter(this, exhibitorDocumentDAO, getStyleSheet(), null, R.layout.documents_row, true, getQPQuickEvent().getQPUserManager().getUserAttendeeId(), getQPQuickEvent().getLocaler());
	}

    /**
     * This returns whatever setupAdapters last stored, so it depends on setupAdapters having run
     * first.
     */
    protected QMCursorAdapter getAdapter() {
        return mCurrentAdapter;
    }
}
