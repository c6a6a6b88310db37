// Stand-in for support-v4's android.support.v4.widget.DrawerLayout (newer than the served r7): a layout whose children with a
// horizontal layout_gravity (start, left, end, right) are drawers, hidden until opened; no sliding animation.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * The first child is the main content; each child whose {@code layout_gravity} is horizontal
 * ({@code start}, {@code left}, {@code end} or {@code right}) is a drawer. Drawers start closed (gone)
 * and are shown over the content by {@link #openDrawer(View)}; a touch on the content outside an open
 * drawer closes it.
 */
public class DrawerLayout extends FrameLayout {

    /**
     * Listener of drawer events.
     */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    /** The drawers are at rest. */
    public static final int STATE_IDLE = 0;

    private DrawerListener mListener;
    private Drawable mShadow;
    private int mShadowGravity;
    private final Set<View> mOpenDrawers = new HashSet<View>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    /**
     * Sets the shadow drawn along the open drawer's edge.
     * @param resId the shadow's drawable
     * @param gravity the drawer ({@link android.support.v4.view.GravityCompat#START} ...) that casts it
     */
    @SuppressWarnings("deprecation")
    public void setDrawerShadow(int resId, int gravity) {
        mShadow = getResources().getDrawable(resId);
        mShadowGravity = gravity;
        invalidate();
    }

    public void openDrawer(View drawerView) {
        checkDrawerView(drawerView);
        if (mOpenDrawers.add(drawerView)) {
            drawerView.setVisibility(View.VISIBLE);
            drawerView.bringToFront();
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 1f);
                mListener.onDrawerOpened(drawerView);
                mListener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    public void closeDrawer(View drawerView) {
        checkDrawerView(drawerView);
        if (mOpenDrawers.remove(drawerView)) {
            drawerView.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onDrawerSlide(drawerView, 0f);
                mListener.onDrawerClosed(drawerView);
                mListener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    public void closeDrawers() {
        for (View drawer : mOpenDrawers.toArray(new View[mOpenDrawers.size()])) {
            closeDrawer(drawer);
        }
    }

    public boolean isDrawerOpen(View drawer) {
        return mOpenDrawers.contains(drawer);
    }

    /**
     * @param drawerGravity {@link android.support.v4.view.GravityCompat#START}, Gravity.LEFT ...
     * @return whether the drawer on that side is open
     */
    public boolean isDrawerOpen(int drawerGravity) {
        int side = Gravity.getAbsoluteGravity(drawerGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (View drawer : mOpenDrawers) {
            if (getDrawerSide(drawer) == side) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !mOpenDrawers.contains(child)) {
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mOpenDrawers.remove(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !mOpenDrawers.isEmpty()) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            for (View drawer : mOpenDrawers) {
                if (x >= drawer.getLeft() && x < drawer.getRight() && y >= drawer.getTop() && y < drawer.getBottom()) {
                    return super.onInterceptTouchEvent(ev);
                }
            }
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mOpenDrawers.isEmpty()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                closeDrawers();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadow == null) {
            return;
        }
        int shadowSide = Gravity.getAbsoluteGravity(mShadowGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (View drawer : mOpenDrawers) {
            int side = getDrawerSide(drawer);
            if (side != shadowSide) {
                continue;
            }
            int width = Math.max(mShadow.getIntrinsicWidth(), 0);
            if (side == Gravity.LEFT) {
                mShadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + width, drawer.getBottom());
            } else {
                mShadow.setBounds(drawer.getLeft() - width, drawer.getTop(), drawer.getLeft(), drawer.getBottom());
            }
            mShadow.draw(canvas);
        }
    }

    private void checkDrawerView(View view) {
        if (!isDrawerView(view)) {
            throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
        }
    }

    private boolean isDrawerView(View child) {
        int side = getDrawerSide(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private int getDrawerSide(View child) {
        if (child == null || !(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
