package com.dralatix.conference.mynotes.service;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.utility.DateTimeExtensions;

/**
 * Writes the user's notes as plain text, for the body of the export e-mail.
 */
public class MyNotesExportService {

    private QPMyNotesComponent mMyNotesComponent;

    public MyNotesExportService(QPMyNotesComponent myNotesComponent) {
        mMyNotesComponent = myNotesComponent;
    }

    /**
     * The notes of the cursor, grouped under the name of what they are about, each with its time; closes the cursor.
     */
    public String prepareNotes(Cursor listOfNotes) {
        StringBuilder body = new StringBuilder();
        if (listOfNotes == null) {
            return "";
        }
        Context context = QMApplication.context;
        MyNoteDAO myNoteDAO = mMyNotesComponent.getMyNoteDAO();
        String lastHeader = null;
        for (int i = 0; i < listOfNotes.getCount(); i++) {
            listOfNotes.moveToPosition(i);
            QPMyNote note = myNoteDAO.init(listOfNotes);
            String header = myNoteDAO.getHeaderText(context, mMyNotesComponent, note);
            if (header != null && !header.equals(lastHeader)) {
                body.append(header).append("\n\n");
                lastHeader = header;
            }
            body.append(DateTimeExtensions.formatTime(note.getTime(), "EEE, MMM d, yyyy, h:mm a")).append("\n");
            body.append(note.getNote() == null ? "" : note.getNote()).append("\n\n");
        }
        listOfNotes.close();
        return body.toString();
    }
}
