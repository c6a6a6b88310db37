/*
 * Html.fromHtml calls this handler for each tag it does not handle itself. An opening tag drops a
 * zero-length mark span at the current end of the text. The closing tag swaps the newest mark of
 * the matching kind for real spans over the text in between. A stack of open lists, kept between
 * calls, chooses bullets or numbers and sets the indent depth.
 */
package com.dralatix.utility;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Renders the HTML tags {@link Html#fromHtml(String)} leaves out of older platforms: lists
 * ({@code ul}, {@code ol}, {@code li}) and strike-through ({@code strike}, {@code s}, {@code del}).
 */
public class HtmlTagHandler implements Html.TagHandler {

	private static final int INDENT = 10;
	private static final int BULLET_GAP = 10;

	/** The lists open: -1 for an unordered list, else the number of the last ordered item. */
	private final Stack<Integer> mLists = new Stack<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Tag names are matched ignoring case; any other tag is ignored.
		String name = tag.toLowerCase();
		if (name.equals("ul")) {
			// A closing list tag with no list open pops nothing.
			if (opening) {
				mLists.push(-1);
			} else if (!mLists.isEmpty()) {
				mLists.pop();
			}
			ensureNewLine(output);
		} else if (name.equals("ol")) {
			if (opening) {
				mLists.push(0);
			} else if (!mLists.isEmpty()) {
				mLists.pop();
			}
			ensureNewLine(output);
		} else if (name.equals("li")) {
			handleListItem(opening, output);
		} else if (name.equals("strike") || name.equals("s") || name.equals("del")) {
			handleSpan(opening, output, new StrikethroughSpan());
		}
	}

	private void handleListItem(boolean opening, Editable output) {
		// The depth is at least 1, so an li outside any list is still indented one level.
		int level = Math.max(mLists.size(), 1);
		if (opening) {
			ensureNewLine(output);
			boolean ordered = !mLists.isEmpty() && mLists.peek() >= 0;
			if (ordered) {
				// An ordered item bumps the top counter, 0 to 1 for the first item, and appends
				// "1. " before the mark, so the margin covers the number.
				int number = mLists.pop() + 1;
				mLists.push(number);
				output.append(number + ". ");
				start(output, new LeadingMarginSpan.Standard(INDENT * level));
			} else {
				start(output, new BulletSpan(BULLET_GAP));
			}
		} else {
			ensureNewLine(output);
			// The newest mark decides how the item closes. A bullet gets the bullet plus the
			// margin of the enclosing depth; any other mark closes a numbered item's margin.
			Object span = getLast(output, Object.class);
			if (span instanceof BulletSpan) {
				end(output, BulletSpan.class, new BulletSpan(BULLET_GAP), new LeadingMarginSpan.Standard(INDENT * (level - 1)));
			} else {
				end(output, LeadingMarginSpan.Standard.class, new LeadingMarginSpan.Standard(INDENT * level));
			}
		}
	}

	private void handleSpan(boolean opening, Editable output, Object span) {
		if (opening) {
			start(output, span);
		} else {
			end(output, span.getClass(), span);
		}
	}

	private static void ensureNewLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}

	/** Marks where a span starts, with a zero-length mark to be replaced at its end. */
	private static void start(Editable output, Object mark) {
		int length = output.length();
		output.setSpan(mark, length, length, Spannable.SPAN_MARK_MARK);
	}

	private static void end(Editable output, Class<?> kind, Object... replacements) {
		int length = output.length();
		Object mark = getLast(output, kind);
		if (mark == null) {
			return;
		}
		int where = output.getSpanStart(mark);
		output.removeSpan(mark);
		// When no text was added since the mark, the mark is removed and no span is set.
		if (where != length) {
			for (Object replacement : replacements) {
				output.setSpan(replacement, where, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static Object getLast(Editable output, Class<?> kind) {
		Object[] spans = output.getSpans(0, output.length(), kind);
		for (int i = spans.length - 1; i >= 0; i--) {
			// Only SPAN_MARK_MARK spans count as open marks, so spans already closed as
			// EXCLUSIVE_EXCLUSIVE are skipped; the last match in getSpans' result is taken.
			if (output.getSpanFlags(spans[i]) == Spannable.SPAN_MARK_MARK) {
				return spans[i];
			}
		}
		return null;
	}
}
