/*
 * Runs the documents search screen: the inherited search layout supplies the text field, and this
 * class plugs in a documents list adapter, a click handler that opens a document's details, and a
 * starting search state. setupAdapters creates the adapter from the documents component's DAO,
 * bindContents sets the hint and picks the search state from the launching intent, and onResume
 * re-filters the list with any text already typed. Clicking a row opens the documents component's
 * detail intent, passing the row id.
 */
package com.dralatix.conference.documents.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QPDocumentsComponent;
import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

/**
 * Search Activity for documents.
 */
public class DocumentsSearchActivity extends SearchActivity {

    /**
     * Search state used when the launching intent gives no SEARCH_INDEX extra.
     */
    public static final int SEARCH_NAME = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No model object is passed to the component, so the detail screen identifies the
                // document only by the row id put under the "ID" key below.
                Intent intent = qpComponent.getDetailIntent(DocumentsSearchActivity.this, null);
                QL.with(this).i("Item clicked: " + id);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }

    @Override
    public void setupActionItems() {
        L.getString(L.LABEL_SEARCH, getString(R.string.Search));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the activity comes back to the front, the filter is applied again so the list
        // matches the text still in the field; an empty field leaves the list unfiltered.
        String enteredText = mSearchEditText.getText().toString();

        if (!TextUtils.isEmpty(enteredText)) {
            mCurrentAdapter.getFilter().filter(enteredText);
        }
    }

    @Override
    public void setupAdapters() {
        // The documents component is found by its registered name in the quick event's component
        // map and cast to its concrete type to reach its DAO and the exhibitor collateral check.
        QPDocumentsComponent qpDocumentsComponent = (QPDocumentsComponent) qpQuickEvent.getQPComponentsByName().get(QPDocumentsComponent.getComponentName());
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();

        // The adapter starts without a cursor; rows appear once a filter query supplies one. The
        // last argument turns on exhibitor collateral handling only when that component is
        // available.
        mCurrentAdapter = new DocumentRowCursorAdapter(this, qpDocumentsComponent.getDocumentDAO(), styleSheet, null, R.layout.documents_row, true, qpDocumentsComponent.exhibitorCollateralComponentIsAvailable());
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // The hint uses the localized search label, with the app's string resource as the fallback
        // text.
        mSearchEditText.setHint(L.getString(L.LABEL_SEARCH, getString(R.string.Search)));

        final Bundle bundle = getIntent().getExtras();
        // A SEARCH_INDEX extra from the launching intent chooses the initial search state; with no
        // extras or no such key, name search is used.
        if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = index;
        } else {
            mCurrentState = SEARCH_NAME;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
