/*
 * Fills, styles and shows or hides Android views from plain or HTML strings, plus a few string
 * helpers. The text setters hide a view with GONE when its content is empty and show it otherwise,
 * and the *WithDependents and varargs overloads give the listed views the same visibility. The
 * clickable-TextView builders attach a click listener that dials a number, opens an email composer
 * or opens a URL. The listener then reports analytics only when both compName and analyticsKey are
 * non-empty, and then notifies an optional TextUtilsCallback. WebView helpers wrap bare content in
 * a styled HTML page before loading it, and the remaining helpers validate emails, join address
 * lines, parse flags and make random tokens.
 */
package com.dralatix.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtility {

	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "("
					+ "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    /**
     * Used as both the base URL and the history URL when loading HTML into a WebView.
     */
    public static final String APP_HTML_CONTENT_URL = "app:html";
    public static final String URL_BITLY_REGULAR_EXPRESSION = "(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)";
    public static final String URL_FORMAT_REGULAR_EXPRESSION = "((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)";

    /**
     * Matches from a < to the next >, so "<b>Hi</b>" becomes "Hi" when matches are replaced with
     * nothing.
     */
    public static final String REGEX_HTML_TAGS = "<[^>]*>";

    /**
	 * Checks to see if a string is null, empty, just spaces, or just HTML tags.
	 * 
	 * @param string
	 *            - the string to check.
	 * @return true if the string is null, empty, composed of spaces, or
	 *         composed of HTML tags and spaces. False otherwise.
	 */
	public static boolean isEmpty(String string) {
		// The null and empty check comes first so trim and replaceAll are never called on null;
		// "<p> </p>" strips to " ", trims to "" and counts as empty.
		return TextUtils.isEmpty(string)
				|| TextUtils.isEmpty(string.trim())
				|| TextUtils.isEmpty(string.replaceAll(REGEX_HTML_TAGS, "")
						.trim());
	}


    /**
     * Listeners call these after their own action; phoneClicked fires only when dialing reports
     * success.
     */
    public static interface TextUtilsCallback extends UtilityCallbackInterface{
        public void phoneClicked(String phoneNumber);
        public void emailClicked(String emailAddress);
        public void urlClicked(String url);
    };


    /**
     * Opens the text shown in the TextView in the device browser when clicked.
     *
     * @deprecated
     *
     * @param tv
     * @param urlText
     * @param textColor
     * @param androidContext
     * @param isUnderlined
     */
    @Deprecated
    public static void setClickableWebURLTextView(TextView tv, final String urlText,
                                                  int textColor, final Context androidContext, boolean isUnderlined) {
        if (tv != null) {
            if (TextUtils.isEmpty(urlText)) {
                tv.setVisibility(View.GONE);
            } else {
                // The underline span covers the whole string, from index 0 to its length.
                SpannableString urlSpannableText = new SpannableString(urlText);
                if (isUnderlined) {
                    urlSpannableText.setSpan(new UnderlineSpan(), 0,
                            urlSpannableText.length(), 0); // Set the
                    // Underline for
                    // the Text
                }
                tv.setText(urlSpannableText);
                tv.setTextColor(textColor);
                if (urlText != null && urlText.trim().length() > 0) {
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The URL is read back from the view's text at click time, so a later
                            // setText on this view changes where the click goes.
                            String url = ((TextView) v).getText().toString();
                            ActivityUtility.openInDeviceBrowser(androidContext, url);
                        }
                    });
                }
            }
        }
    }

    /**
     * Allows for a clickable phone number to be created on the TextView parameter with a specified
     * display string (likely a phone number with a label (ie. office, fax, cell, etc..))
     *
     * @param tv - TextView parameter
     * @param displayText - Text to present as the clickable element
     * @param phoneNumber - Phone number to attempt to dial to
     * @param textColor - Text color for the display text
     * @param androidContext - Android Context for device access
     * @param isUnderlined - Underlined display text
     * @param isWithTel    - include Tel: when displayText not passed
     */
    public static void setClickablePhoneNumberTextView(TextView tv, String displayText, final String phoneNumber,
                                                       int textColor, final Context androidContext, boolean isUnderlined,
                                                       final boolean isWithTel, final TextUtilsCallback cb) {
        // Passing empty analytics strings means the click handler skips analytics reporting.
        setClickablePhoneNumberTextView(tv, displayText, phoneNumber, textColor, androidContext, isUnderlined, isWithTel, cb, "", "", "");
    }

    public static void setClickablePhoneNumberTextView(TextView tv, String displayText, final String phoneNumber,
                                                       int textColor, final Context androidContext, boolean isUnderlined,
                                                       final boolean isWithTel, final TextUtilsCallback cb,
                                                       final String compName, final String analyticsKey, final String params) {
        if (tv != null) {
            // A missing number hides the view even when displayText is given, because nothing
            // could be dialed.
            if (TextUtils.isEmpty(phoneNumber)) {
                tv.setVisibility(View.GONE);
            } else {
                SpannableString phoneNumberSpannableText = new SpannableString(
                        phoneNumber);
                if (isUnderlined) {
                    phoneNumberSpannableText.setSpan(new UnderlineSpan(), 0,
                            phoneNumberSpannableText.length(), 0); // Set the
                    // Underline
                    // for the
                    // Text
                }
                // Display choice: displayText first, then "Tel : " plus the number, then the
                // number alone. Only the last branch keeps the underline span, since the first
                // uses displayText as is and string concatenation in the second yields a plain
                // String.
                if (!TextUtils.isEmpty(displayText)) {
                    tv.setText(displayText);
                } else if (isWithTel) {
                    tv.setText("Tel : " + phoneNumberSpannableText);
                } else {
                    tv.setText(phoneNumberSpannableText);
                }
                tv.setTextColor(textColor);
                if (phoneNumber != null && phoneNumber.trim().length() > 0) {
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The raw number is appended to "tel:" unchanged, so any spaces or
                            // labels in it reach Uri.parse as they are.
                            Uri phone = Uri.parse("tel:" + phoneNumber);
                            boolean dialSuccess = ActivityUtility.dialNumber(androidContext, phone);
                            // Analytics are reported whether or not dialing succeeded; only the
                            // callback depends on dialSuccess.
                            if(!TextUtils.isEmpty(compName) && !TextUtils.isEmpty(analyticsKey)) {
                                QMAnalyticsHelper.reportAnalytics(androidContext, compName, analyticsKey, params);
                            }
                            if(cb != null && dialSuccess) {
                              cb.phoneClicked(phoneNumber);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Allows creation of a clickable email button on a textview.  When clicked, an email
     * composer for the address passed in is started.
     *
     * @param tv
     * @param email
     * @param textColor
     * @param androidContext
     * @param isUnderlined
     */

    public static void setClickableEmailTextView(TextView tv, String displayString, final String email, int textColor,
                                                 final Context androidContext, boolean isUnderlined, final TextUtilsCallback cb) {
        // Delegates with empty analytics strings so no analytics are reported on click.
        setClickableEmailTextView(tv, displayString, email, textColor, androidContext, isUnderlined, cb, "", "", "");
    }

    public static void setClickableEmailTextView(TextView tv, String displayString, final String email, int textColor,
                                                 final Context androidContext, boolean isUnderlined, final TextUtilsCallback cb,
                                                 final String compName, final String analyticsKey, final String params) {
        if (tv != null) {
            // An empty address hides the view even if displayString is non-empty.
            if (TextUtils.isEmpty(email)) {
                tv.setVisibility(View.GONE);
            } else {
                SpannableString emailSpannableText = new SpannableString(email);
                if (isUnderlined) {
                    emailSpannableText.setSpan(new UnderlineSpan(), 0, emailSpannableText.length(), 0); //Set the Underline for the Text
                }
                if(!TextUtils.isEmpty(displayString)) {
                    tv.setText(displayString);
                } else {
                    tv.setText(emailSpannableText);
                }
                tv.setTextColor(textColor);
                if (email != null && email.trim().length() > 0) {
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The composer is built for the address with two empty strings as the
                            // remaining arguments.
                            Intent emailIntent = ActivityUtility.getEmailComposerIntent(androidContext, email, "", "");
                            if(!TextUtils.isEmpty(compName) && !TextUtils.isEmpty(analyticsKey)) {
                                QMAnalyticsHelper.reportAnalytics(androidContext, compName, analyticsKey, params);
                            }
                            // Analytics are reported before the activity starts; the callback runs
                            // only after startActivity returns.
                            androidContext.startActivity(emailIntent);
                            if(cb != null) {
                                cb.emailClicked(email);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * For a given URL and URL text string, set up a clickable TextView that launches the
     * device's browser with a click event
     * @param tv
     * @param contentText
     * @param url
     * @param textColor
     * @param androidContext
     * @param isUnderlined
     * @return False when tv is null or both contentText and url are empty, True otherwise
     */
    public static boolean setClickableTextViewToURL(TextView tv, String contentText, final String url,
                                                 int textColor, final Context androidContext, boolean isUnderlined, final TextUtilsCallback cb) {
        // Delegates with empty analytics strings so the click handler never reports analytics.
        return setClickableTextViewToURL(tv, contentText, url, textColor, androidContext, isUnderlined, cb, "", "", "");
    }

    public static boolean setClickableTextViewToURL(TextView tv, String contentText, final String url,
                                                 int textColor, final Context androidContext, boolean isUnderlined, final TextUtilsCallback cb,
                                                 final String compName, final String analyticsKey, final String params) {
        boolean result;
        if (tv == null) {
            result = false;
        } else {
            boolean hasUrl = !TextUtils.isEmpty(url);
            // When contentText is empty the URL itself becomes the label. If both are empty the
            // view is hidden and false is returned before any text is set.
            if(TextUtils.isEmpty(contentText)) {
                if(hasUrl) {
                    contentText = url;
                } else {
                    tv.setVisibility(View.GONE);
                    return false;
                }
            }
            SpannableString textSpannableText = new SpannableString(contentText);
            if (isUnderlined) {
                textSpannableText.setSpan(new UnderlineSpan(), 0,
                        textSpannableText.length(), 0); // Set the Underline
                // for
                // the Text
            }

            tv.setText(textSpannableText);
            tv.setTextColor(textColor);
            // Set explicitly because an earlier call with empty input may have hidden this view.
            tv.setVisibility(View.VISIBLE);
            // Without a URL the text is shown but no listener is attached, and any listener set
            // earlier on the view stays in place.
            if (hasUrl) {
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityUtility.openInDeviceBrowser(androidContext, url);
                        if(!TextUtils.isEmpty(compName) && !TextUtils.isEmpty(analyticsKey)) {
                            QMAnalyticsHelper.reportAnalytics(androidContext, compName, analyticsKey, params);
                        }
                        if (cb != null) {
                            cb.urlClicked(url);
                        }
                    }
                });
            }
            result = true;
        }
        return result;
    }

    /**
     * Check if string contains an html tag, if not, surround with HTML tags
     * @param webview
     * @param content
     * @param hexColorCode
     */
    public static void setTextInWebView(WebView webview, String content, String hexColorCode) {
        // Wraps only non-empty content lacking the lowercase "<html" substring: "<p>Hi</p>" is
        // wrapped, while "<html><body>Hi</body></html>" is loaded as is.
        boolean shouldSurroundWithHTML = false;
        if(!TextUtils.isEmpty(content)) {
            shouldSurroundWithHTML = !content.contains("<html");
        }
        setTextInWebView(webview, content, hexColorCode, shouldSurroundWithHTML);
    }

    public static void setTextInWebView(WebView webview, String content, String hexColorCode, boolean shouldSurroundWithHTML) {
        // The null array reaches setViewVisibility, which skips a null varargs array.
        setTextInWebView(webview, content, hexColorCode, shouldSurroundWithHTML, null);
    }

    public static void setTextInWebView(WebView webview, String content, String hexColorCode, boolean shouldSurroundWithHTML, View... dependents) {
        if (webview != null) {
            // Content that is only tags and whitespace counts as empty and hides the WebView and
            // its dependents.
            if (content == null || TextUtils.isEmpty(content.replaceAll(REGEX_HTML_TAGS, "").trim())) {
                int visibility = View.GONE;
                webview.setVisibility(visibility);
                setViewVisibility(visibility, dependents);
            } else {
                // Wrapping uses the mobile template, which adds a viewport tag.
                String htmlContent = shouldSurroundWithHTML ? getHTMLStringContentForMobileWebView(content,hexColorCode) : content;
                webview.setVisibility(View.VISIBLE);
                setViewVisibility(View.VISIBLE, dependents);
                // A transparent WebView lets the parent's background show through the page, whose
                // body CSS is also transparent.
                webview.setBackgroundColor(Color.TRANSPARENT);
                webview.loadDataWithBaseURL(APP_HTML_CONTENT_URL, htmlContent, "text/html", "utf-8", APP_HTML_CONTENT_URL);
            }
        }
    }

    public static String stripHTMLTagsFromText(String string) {
        // Null passes through as null; other text loses every "<...>" run.
        return (string != null) ? string.replaceAll(REGEX_HTML_TAGS,"") : string;
    }

    public static void setLocalizedSectionHeaderView(View sectionHeaderView, L localizedKey, String defaultText, int textColor, float textSize) {
        setLocalizedSectionHeaderView(sectionHeaderView, localizedKey, defaultText, textColor, textSize, Typeface.BOLD);
    }

    public static void setLocalizedSectionHeaderView(View sectionHeaderView, L localizedKey, String defaultText, int textColor, float textSize, int typeface) {
        // Zero stands for "unset": color 0 becomes black and size 0 becomes 16.
        textColor = (textColor == 0) ? Color.BLACK : textColor;
        textSize = (textSize == 0) ? 16.0f : textSize;
        String localizedString = L.getString(localizedKey, defaultText);
        setSectionHeaderView(sectionHeaderView, localizedString, textColor, textSize, typeface, 0);
    }

    public static void setSectionHeaderView(View sectionHeaderView, String sectionText, int textColor, float textSize, int textPaddingHorizontal) {
        setSectionHeaderView(sectionHeaderView, sectionText, textColor, textSize, Typeface.BOLD, textPaddingHorizontal);
    }

    public static void setSectionHeaderView(View sectionHeaderView, String sectionText, int textColor, float textSize, int typeface, int textPaddingHorizontal) {
        if (sectionHeaderView != null) {
            // The header view must contain both ids; the separator is painted in the text color.
            TextView sectionTextView = ((TextView) sectionHeaderView.findViewById(R.id.sectionHeaderTextView));
            View sectionSeparaterView = sectionHeaderView.findViewById(R.id.sectionHeaderSeparator);

            setText(sectionTextView, sectionText);
            setTextStyle(sectionTextView, textSize, textColor, typeface);
            // Zero padding leaves the text view's existing padding untouched rather than setting
            // it to 0.
            if (textPaddingHorizontal != 0) {
                setTextPadding(sectionTextView, textPaddingHorizontal, 0, textPaddingHorizontal, 0);
            }
            sectionSeparaterView.setBackgroundColor(textColor);
            sectionHeaderView.setVisibility(View.VISIBLE);
        }
    }

    public static String getHTMLStringContentForWebView(String content, String hexColorCode) {
        // The color fills the first %s and the content the second; content is inserted unescaped,
        // and any % signs in it are safe because it is an argument, not part of the format.
        String returnContent = String
                .format("<html><head><style>body, a {background-color:transparent;font-family: helvetica,arial,sans-serif; font-size:13px; line-height:1.6em; color:%s;} </style></head><body>%s</body></html>",hexColorCode,content);
        return returnContent;
    }

    public static String getHTMLStringContentForMobileWebView(String content, String hexColorCode) {
        // Same template as getHTMLStringContentForWebView plus a viewport meta tag that fixes the
        // page to device width with zoom disabled.
        String returnContent = String
                .format("<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=no;\"><style>body, a {background-color:transparent;font-family: helvetica,arial,sans-serif; font-size:13px; line-height:1.6em; color:%s;} </style></head><body>%s</body></html>",hexColorCode,content);
        return returnContent;
    }


    public static void linkifyTextView(TextView tv, String regex, String scheme, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        // The regex is compiled on every call; Linkify then turns each match in the view's text
        // into a link prefixed with scheme.
        Pattern pattern = Pattern.compile(regex);
        Linkify.addLinks(tv, pattern, scheme, matchFilter, transformFilter);
        // Focusability is turned off after the links are added.
        tv.setFocusable(false);
    }

	/**
	 * If the text is null or empty, the TextView is set to GONE,
	 * otherwise it is set to VISIBLE, and the text of the TextView is set to
	 * the text parameter.
	 * 
	 * @param tv
	 *            - TextView.
	 * @param text
	 *            - The text to set as the TextView's text.
	 */
	public static void setText(TextView tv, CharSequence text) {
		if (tv != null) {
			if (TextUtils.isEmpty(text)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
                tv.setText(text);
			}
		}

	}

	/**
	 * Sets the HTML text on the TextView and makes its links clickable.
	 * 
	 * @param tv
	 *            - TextView.
	 * @param text
	 *            - The HTML text to set as the TextView's text.
	 */
	public static void setHtmlTextInTextView(TextView tv, String text) {
		if (tv != null) {
			tv.setText(Html.fromHtml(text, null, new HtmlTagHandler()));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	public static void setLocalizedText(TextView tv, L localizedKey) {
		// Uses "" as the fallback string, so setLocalizedText leaves the view unchanged when it
		// gets no text.
		setLocalizedText(tv, localizedKey, "");
	}

	public static void setLocalizedText(TextView tv, L localizedKey, String defaultString) {
		if (tv != null && localizedKey != null) {
			String text = L.getString(localizedKey, defaultString);
			// Unlike setText, an empty result keeps the view's current text and visibility instead
			// of hiding it.
			if (!TextUtils.isEmpty(text)) {
				tv.setText(text);
			}
		}
	}

	public static void setTextWithDependents(TextView tv,
			CharSequence text,
			View... viewsDependent) {
		setText(tv, text);
		if (tv != null && viewsDependent != null) {
			// Dependents copy the TextView's visibility after setText, so they hide with it when
			// text is empty; with a null TextView they are left as they are.
			int visibility = tv.getVisibility();
			setViewVisibility(visibility,
					viewsDependent);
		}
	}

    public static void setViewVisibility(int visibility, View... viewsDependent) {
        if (viewsDependent != null) {
            // Null entries are skipped, so callers may pass optional views.
            for (View dependent : viewsDependent) {
                if (dependent != null) {
                    dependent.setVisibility(visibility);
                }
            }
        }
    }

	public static void setTextVisibility(View tv,
			int visibility) {
        setViewVisibility(tv, visibility);
	}

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

	public static void setTextColor(TextView tv, int color) {
		if (tv != null) {
			tv.setTextColor(color);
		}
	}

	public static void setHintTextColor(TextView tv, int color, int alpha) {
		if (tv != null) {
			// The color's own alpha is replaced by the given alpha (0 to 255) and its red, green
			// and blue parts are kept.
			color = Color
					.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
			tv.setHintTextColor(color);
		}
	}

    public static void setTextBackgroundColor(View tv, int color) {
        if(tv != null) {
            tv.setBackgroundColor(color);
        }
    }

    public static void setTextSize(TextView tv, float size) {
        if (tv != null) {
            tv.setTextSize(size);
        }
    }

    public static void setTextTypeFace(TextView tv, int typeFace) {
        if (tv != null) {
            tv.setTypeface(Typeface.defaultFromStyle(typeFace));
        }
    }

    public static void setTextTypeFace(TextView tv, Typeface typeFace) {
        if (tv != null) {
            tv.setTypeface(typeFace);
        }
    }

    public static void setTextGravity(TextView tv, int gravity) {
        if(tv != null) {
            tv.setGravity(gravity);
        }
    }

	public static void setTextStyle(TextView tv, float size, int color, int typeFace) {
		setTextColor(tv, color);
		setTextSize(tv, size);
		setTextTypeFace(tv, typeFace);
	}

	public static void setTextStyle(TextView tv, float size, int color, int hintColour, int typeFace) {
		setTextColor(tv, color);
        // The hint uses alpha 90 of 255, about 35% opacity.
        setHintTextColor(tv, hintColour, 90);
		setTextSize(tv, size);
		setTextTypeFace(tv, typeFace);
	}

    public static void setTextStyle(TextView tv, float size, int color, Typeface typeFace) {
		setTextColor(tv, color);
		setTextSize(tv, size);
		setTextTypeFace(tv, typeFace);
	}

    public static void setTextStylePrimary(TextView tv, QPStyleSheet styleSheet) {
        // The primary style is two units larger than the style sheet's default size, bold, in the
        // primary color.
        setTextStyle(tv, ((float) styleSheet.getDefaultTextSize() + 2), styleSheet.getPrimaryColor(), Typeface.BOLD);
    }

    public static void setTextStyleSecondary(TextView tv,  QPStyleSheet styleSheet) {
        // The secondary style uses the default size, normal weight and the secondary color.
        setTextStyle(tv, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);

    }

    public static void setTextPadding(TextView tv, int left, int top, int right, int bottom) {
        if(tv != null) {
            tv.setPadding(left, top, right, bottom);
        }
    }

	public static void hideKeyboardFromTextView(TextView tv) {
		if (tv != null) {
			// The window token comes from the TextView, so it can be any view in the window that
			// holds focus.
			InputMethodManager imm = (InputMethodManager) tv.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
		}
	}

    public static void forceKeyboardFrom(View view) {
        if (view != null) {
            // Focus is requested first because showSoftInput targets a view that should be
            // focused.
            view.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    public static void showKeyboardFrom(Window window, View view) {
        if (view != null) {
            view.requestFocus();
            // The window must be non-null whenever view is non-null; this asks for the keyboard
            // when the window takes input focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

	public static void showToast(final Context context, final String message) {
		// The context must be an Activity, or this cast throws ClassCastException; the toast is
		// posted to the UI thread so callers on other threads can use it.
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(context, message,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public static String getTextFromResource(Context context, int resource) {
		return context.getResources().getString(resource);
	}

    public static String[] getStringGenerics(String... list) {
        // Returns the varargs array itself.
        return list;
    }

    public static String formatAddress(String ... nonEmptyLines) {
        String formattedAddress = "";
        // Each non-empty line is joined to the previous one with a newline, except lines starting
        // with ",", which are appended directly. For example ("1 Main St", ", Suite 2",
        // "Springfield") gives "1 Main St, Suite 2\nSpringfield". Lines of only spaces are not
        // empty here and are kept.
        for(int i = 0; i < nonEmptyLines.length; i++) {
            if(!TextUtils.isEmpty(nonEmptyLines[i])) {
                if(nonEmptyLines[i].startsWith(",")) //case of suffix item, exclude if other characters are just spaces..
                {
                    // A comma line with nothing but spaces after the comma, such as ", ", is
                    // dropped.
                    if (TextUtils.isEmpty(nonEmptyLines[i].substring(1).trim())) {
                        continue;
                    } else {
                        int indexOfLastNewLine = formattedAddress.lastIndexOf('\n');
                        //no previous text, or the text after the last newline is empty or just spaces
                        if(TextUtils.isEmpty(formattedAddress) && (indexOfLastNewLine < 0
                                || indexOfLastNewLine + 1 == formattedAddress.length()
                                || TextUtils.isEmpty(formattedAddress.substring(indexOfLastNewLine + 1).trim()))) {
                            continue; //getting rid of garbage that would be at the front of the address
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(formattedAddress)) {
                        formattedAddress += "\n";
                    }
                }
                formattedAddress += nonEmptyLines[i];
            }
        }
        return formattedAddress;
    }

    public static boolean parseString(String arg) {
        // Exact, case-sensitive match: "true" and "1" give true, while "TRUE" or "yes" give false;
        // a null argument throws.
        return arg.equals("true") || arg.equals("1");
    }

    public static boolean parseString(String arg, boolean defaultFlag) {
        // Null or empty input returns defaultFlag instead of reaching the equals calls.
        return !TextUtils.isEmpty(arg) ? parseString(arg) : defaultFlag;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    
    public static String generateRandomString() {
        SecureRandom random = new SecureRandom();
        // 130 random bits written in base 32 use at most 26 characters (5 bits each), fewer when
        // the leading bits are zero.
        return new BigInteger(130, random).toString(32);
    }

    public static String capitalizeFirstLetter(String line) {
        if(!TextUtils.isEmpty(line)) {
            // For one character the whole string is upper-cased; otherwise only the first
            // character is, and null or empty input comes back unchanged.
            if(line.length() == 1) {
                line = line.toUpperCase();
            } else {
                line = Character.toUpperCase(line.charAt(0)) + line.substring(1);
            }
        }
        return line;
    }

}
