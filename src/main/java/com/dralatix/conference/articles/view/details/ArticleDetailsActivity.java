/*
 * Shows an article's full details. On top of the title and date bound by ParentDetailsActivity, it
 * offers a view-online button when the article has a link, and renders the description as HTML in
 * a transparent WebView. onCreate must set the layout and call setupActivity before bindContents,
 * because binding writes to the views looked up there.
 */
package com.dralatix.conference.articles.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class ArticleDetailsActivity extends ParentDetailsActivity implements TextUtility.TextUtilsCallback {

	private Button mViewOnlineButton;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.summary_details);
		setupActivity();
		mWebView = (WebView) findViewById(R.id.summaryWebView);
		mViewOnlineButton = (Button) findViewById(R.id.summaryDetailsButton);

		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put("articleId", mArticle.getObjectId());

		bindContents();
		styleViews();
	}

	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		// With no link the button is removed from layout entirely (GONE). Otherwise it is shown,
		// labeled with the localized text and wired to open the link, with click callbacks routed
		// back to this activity.
		if(TextUtils.isEmpty(mArticle.getLink())) {
			mViewOnlineButton.setVisibility(View.GONE);
		} else {
			mViewOnlineButton.setVisibility(View.VISIBLE);			
			TextUtility.setClickableTextViewToURL(mViewOnlineButton, 
					L.getString(L.BUTTON_VIEW_DOCUMENT,
							getString(R.string.Article_viewOnline)), 
							mArticle.getLink(), 
							styleSheet.getButtonTextColor(),
							this,false,this);
		}

		String contents = mArticle.getDescription();
		// UTF-8 bytes of the replacement character U+FFFD
		byte[] bytes = new byte[] { (byte) 0xEF, (byte) 0xBF, (byte) 0xBD };
		String replacedStringY = "";
		try {
			replacedStringY = new String(bytes, "UTF8");
		} catch (UnsupportedEncodingException e) {

		}
		// Each occurrence of that character in the description becomes the HTML apostrophe entity
		// before the text is wrapped in the styled HTML page.
		contents = contents.replace(replacedStringY, "&#39;");

		String htmlContent = TextUtility.getHTMLStringContentForWebView(contents, styleSheet.toHexString(styleSheet.getPrimaryColor()));
		mWebView.loadData(htmlContent, "text/html", "utf-8");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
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
	
}
