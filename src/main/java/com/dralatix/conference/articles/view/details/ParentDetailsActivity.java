/*
 * Base screen for article details. It loads the article whose row id arrives in the launching
 * intent, finds the title and date views, binds them, and colors them from the event style sheet.
 * Subclasses set the content view and then call setupActivity, bindContents and styleViews in that
 * order, since binding and styling use the views found in setupActivity. URL taps on the title are
 * reported to analytics with the article's object id.
 */
package com.dralatix.conference.articles.view.details;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.articles.QPArticlesComponent;
import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.model.QPArticle;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMActionBarFragmentActivity implements TextUtility.TextUtilsCallback {
	protected QPArticlesComponent mQPArticlesComponent;
	protected QPArticle mArticle;
    protected TextView mArticlesPubDateTextView;
    protected TextView mArticleTitleTextView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mQPArticlesComponent = (QPArticlesComponent) qpComponent;
        ArticleDAO articleDAO = mQPArticlesComponent.getArticleDAO();

        // The launching intent must carry extras holding a long under "ID". getExtras() is
        // dereferenced directly, so an intent without extras fails here.
        long _id = getIntent().getExtras().getLong("ID");
        mArticle = articleDAO.init(_id);
        styleSheet = getQPQuickEvent().getStyleSheet();
    }

    @Override
	protected void setupActivity() {
		super.setupActivity();

		mArticleTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mArticlesPubDateTextView = (TextView) findViewById(R.id.summaryBody);
	}
    
    @Override
	protected void bindContents() {
    	String articlePubDate = mArticle.getPubDate();
		// An all-zero date means no publication date, so the date view is hidden instead of
		// showing a placeholder. Any other value is shown as the localized "Posted on" prefix plus
		// a date in MMM d, yyyy form.
		if(!articlePubDate.equalsIgnoreCase("0000-00-00")) {
			String pubDate = DateTimeExtensions.formatDateString(articlePubDate, "MMM d, yyyy");
			TextUtility.setText(mArticlesPubDateTextView, L.getString(L.LABEL_POSTED_ON, "Posted on ") + pubDate);
		} else {
			mArticlesPubDateTextView.setVisibility(View.GONE);
		}
		
		TextUtility.setClickableTextViewToURL(mArticleTitleTextView, mArticle.getTitle(), mArticle.getLink(), 
		styleSheet.getPrimaryColor(), this, true, this);
		
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mArticleTitleTextView, styleSheet.getPrimaryColor());
		TextUtility.setTextColor(mArticlesPubDateTextView, styleSheet.getSecondaryColor());
		
	}

	@Override
	public String[] getAnalyticsParams() {
		String[] params = { mArticle.getObjectId() };
		
		return params;
	}

	@Override
	public void emailClicked(String email) {
		
	}

	@Override
	public void phoneClicked(String phone) {
		
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("ArticleWebSite", mArticle.getObjectId());
	}

	@Override
	public void refresh() {
		
	}
	
}
