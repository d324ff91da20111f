/*
 * Named constants for the view and menu item ids the player screens look up, all read from R.id.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Holds the view and menu item ids of the player screens.
 */
public final class ViewIdHolder {

    public static final int toolbarId = R.id.toolbar;

    /**
     * drawer_list_layout is the same drawer FavoritesActivityTest opens and closes.
     */
    public static final int drawerLayoutId = R.id.drawer_list_layout;

    /**
     * MainActivity.loadSimilarApps reaches the drawer menu through this id.
     */
    public static final int navigationViewId = R.id.nav_view;

    public static final int soundNameViewId = R.id.sound_name;

    public static final int positionTextId = R.id.position;

    public static final int durationTextId = R.id.duration;

    public static final int seekBarId = R.id.seek_bar;

    public static final int playButtonId = R.id.play;

    public static final int nextButtonId = R.id.next;

    public static final int previousButtonId = R.id.previous;

    public static final int favoriteButtonId = R.id.favorite_button;

    public static final int repeatButtonId = R.id.repeat;

    public static final int extraButtonId = R.id.extra;

    /**
     * contentItem and favoritesItem are the drawer entries the tests trigger to start the pack
     * list and the favorites screen.
     */
    public static final int contentItem = R.id.content_item;

    public static final int favoritesItem = R.id.favorites_item;

    public static final int shareItem = R.id.share_item;

    public static final int rateItem = R.id.rate_item;

    public static final int websiteItem = R.id.website_item;

    public static final int feedbackItem = R.id.feedback_item;

    /**
     * The four app-link items are retitled in this order by loadSimilarApps, item i taking the
     * i-th key of appLinks.
     */
    public static final int appLinkItem1 = R.id.app_link_item1;

    public static final int appLinkItem2 = R.id.app_link_item2;

    public static final int appLinkItem3 = R.id.app_link_item3;

    public static final int appLinkItem4 = R.id.app_link_item4;

}
