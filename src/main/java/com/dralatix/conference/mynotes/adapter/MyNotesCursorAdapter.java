/*
 * Shows a user's notes as list rows grouped under section headers. The constructor takes the note
 * DAO from the notes component, and every note is built from the cursor through that DAO. The
 * header text for a position comes from the DAO's getHeaderText, and getHeaderId hashes that text
 * so rows with the same header share an id. bindContents stores the row's two text views in
 * fields, and styleContents colours and sizes whatever views those fields last held.
 */
package com.dralatix.conference.mynotes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MyNotesCursorAdapter extends QMCursorAdapter {
    
    private TextView myNotesTextView;
    private TextView myNotesTimeTextView;
    private QPMyNotesComponent qpMyNotesComponent;
    private MyNoteDAO myNotesDAO;



    public MyNotesCursorAdapter(Context context, QPStyleSheet styleSheet, QPMyNotesComponent component, Cursor c, int layout, boolean allowListItemClick) {
        super(context, styleSheet, c, layout, allowListItemClick);
        qpMyNotesComponent = component;
        myNotesDAO = qpMyNotesComponent.getMyNoteDAO();
    }

    @Override
    public long getHeaderId(int position) {
        // Upper-casing before hashing gives the same id to headers that differ only in case, for
        // example two notes whose header is the same speaker title.
        return getHeaderViewText(position).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        QPMyNote qMyNote = myNotesDAO.init(getCursor(), position);
        return myNotesDAO.getHeaderText(getContext(), qpMyNotesComponent, qMyNote);
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
            QPMyNote qMyNote = myNotesDAO.init(cursor);
            // These views are kept in fields rather than locals because styleContents reads them.
            myNotesTimeTextView = (TextView)view.findViewById(R.id.myNotesTimeTextView);
            myNotesTextView = (TextView)view.findViewById(R.id.myNotesTextView);

            // The pattern gives the abbreviated weekday and month, the day and four-digit year,
            // then 12-hour time with an AM/PM marker.
            String time = DateTimeExtensions.formatTime(qMyNote.getTime(), "EEE, MMM d, yyyy, h:mm a");
            TextUtility.setText(myNotesTimeTextView, time);
            TextUtility.setText(myNotesTextView, qMyNote.getNote());
    }

    @Override
    protected void styleContents() {
        TextUtility.setTextColor(myNotesTextView, styleSheet.getPrimaryColor());
        TextUtility.setTextColor(myNotesTimeTextView, styleSheet.getSecondaryColor());
        // The note text is drawn two units larger than its timestamp.
        TextUtility.setTextSize(myNotesTextView, styleSheet.getDefaultTextSize()+2.0F);
        TextUtility.setTextSize(myNotesTimeTextView, styleSheet.getDefaultTextSize());
    }
}
