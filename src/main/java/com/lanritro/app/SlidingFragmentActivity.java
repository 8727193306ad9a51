package com.lanritro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanritro.R;
import com.lanritro.lib.SlidingMenu;
import com.lanritro.ui.AbstractFragmentActivity;

/**
 * A screen whose content lies over a sliding menu. The subclass sets its content view and then
 * the behind view, which holds the menu.
 */
public class SlidingFragmentActivity extends AbstractFragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
        super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Opens the menu if it is closed, closes it if it is open.
     */
    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * Titles a menu screen's header; the header's left button opens and closes the menu.
     */
    public void setMenuHeader(View screen, int title) {
        ((TextView) screen.findViewById(R.id.txt_header)).setText(title);
        ImageButton ibtnLeft = (ImageButton) screen.findViewById(R.id.ibtn_left);
        ibtnLeft.setImageResource(R.drawable.icon_menu);
        ibtnLeft.setContentDescription(getString(R.string.menu));
        ibtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }
}
