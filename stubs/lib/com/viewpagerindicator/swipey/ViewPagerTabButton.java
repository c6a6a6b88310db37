// Stand-in for the swipey tabs' com.viewpagerindicator.swipey.ViewPagerTabButton (not part of the served viewpagerindicator
// library): the label of one tab, underlined while its page is selected.
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * A tab label: full colour and underlined while selected, faded otherwise.
 */
public class ViewPagerTabButton extends TextView {

    private final Paint mIndicatorPaint = new Paint();
    private int mTextColor = Color.WHITE;
    private final int mIndicatorHeight;

    public ViewPagerTabButton(Context context) {
        this(context, null);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        updateColors();
    }

    /**
     * Colours the tab from the style sheet.
     */
    public void setStyle(QPStyleSheet styleSheet) {
        if (styleSheet != null) {
            mTextColor = styleSheet.getHeaderTitleColor();
            setBackgroundColor(styleSheet.getBarTintColor());
            if (styleSheet.getSansSerifTypeface() != null) {
                setTypeface(styleSheet.getSansSerifTypeface());
            }
        }
        updateColors();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateColors();
    }

    private void updateColors() {
        setTextColor(isSelected() ? mTextColor : (mTextColor & 0x00FFFFFF) | 0x99000000);
        mIndicatorPaint.setColor(mTextColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(0, getHeight() - mIndicatorHeight, getWidth(), getHeight(), mIndicatorPaint);
        }
    }
}
