package com.obsavia.headlines.interfaces;

/**
 * Clicks on a row of an article list, by the row's position: the row itself, its share button
 * and its save (or delete) button.
 */
public interface OnClickListener {

    /**
     * position is the adapter position read when the click happens.
     */
    void onClickListener(int position);
    void onClickShareListener(int position);
    void onClickSaveListener(int position);
}
