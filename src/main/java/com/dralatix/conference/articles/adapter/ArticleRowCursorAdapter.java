/*
 * Renders one article row per cursor position. The row is turned into a QPArticle through the
 * supplied ArticleDAO, and its title and formatted publication date are written into two text
 * views. Those same views are then colored from the style sheet's primary and secondary colors.
 */
package com.dralatix.conference.articles.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.model.QPArticle;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ArticleRowCursorAdapter extends QMCursorAdapter {
	
	/**
	 * These are looked up again on every bind and kept in fields so styleContents can color the
	 * views of the row most recently bound.
	 */
	protected TextView qTitleTextView;
	protected TextView qSubtitleTextView;
	private ArticleDAO mArticleDAO;
	
	public ArticleRowCursorAdapter(Context context, ArticleDAO articleDAO, QPStyleSheet styleSheet, Cursor c, int layout) {
		super(context, styleSheet, c, layout, true);
		mArticleDAO = articleDAO;
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		QPArticle article = mArticleDAO.init(cursor);
		qTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
		qSubtitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
		
		String title = article.getTitle();
		String pubdate = article.getPubDate();
		// The all-zero date marks an article with no publication date, so it is blanked rather
		// than passed to formatDateString as if it were a real date.
		if (pubdate.equalsIgnoreCase("0000-00-00")) {
			pubdate = "";
		}
		
		TextUtility.setText(qTitleTextView, title);
		TextUtility.setText(qSubtitleTextView, DateTimeExtensions.formatDateString(pubdate, "MMM d, yyyy"));
	}
	
	@Override
	protected void styleContents() {
		TextUtility.setTextColor(qTitleTextView, styleSheet.getPrimaryColor());
		TextUtility.setTextColor(qSubtitleTextView, styleSheet.getSecondaryColor());
	}
	
}
