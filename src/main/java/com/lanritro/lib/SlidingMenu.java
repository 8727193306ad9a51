package com.lanritro.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the content: showing the menu slides the content aside, leaving the behind
 * offset of it in view, and fades it by the fade degree.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private FrameLayout behind;
    private FrameLayout above;
    private View shadow;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private float behindScrollScale;
    private float fadeDegree;
    private boolean fadeEnabled;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        shadow = new View(context);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        showContent();
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        shadow.getLayoutParams().width = shadowWidth;
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        shadow.setBackground(drawable);
    }

    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    /**
     * Slides the content aside to show the menu, unless sliding is off. The menu follows from
     * the left at the behind scroll scale of the content's pace.
     */
    public void showMenu() {
        if (!slidingEnabled) {
            return;
        }
        menuShowing = true;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float offset = width - behindOffset;
        behind.setVisibility(View.VISIBLE);
        behind.setTranslationX(-offset * behindScrollScale);
        behind.animate().translationX(0);
        above.animate().translationX(offset).alpha(fadeEnabled ? 1 - fadeDegree : 1);
        shadow.setTranslationX(offset - shadowWidth);
        shadow.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the content back over the menu.
     */
    public void showContent() {
        menuShowing = false;
        above.animate().translationX(0).alpha(1);
        behind.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
    }

    /**
     * While the menu shows, a touch on the content beside it closes the menu, unless the touch
     * mode is none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (menuShowing && touchModeAbove != TOUCHMODE_NONE && event.getX() >= above.getTranslationX()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }
}
