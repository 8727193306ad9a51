package com.lanritro.listeners;

/**
 * Receives the position picked in the side menu.
 */
public interface MenuSelectedListener {
    void onMenuSelected(int position);
}
