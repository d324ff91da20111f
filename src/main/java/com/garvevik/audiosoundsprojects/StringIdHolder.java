/*
 * Named string resource ids for the player screens: titles, timer dialog labels, drawer
 * descriptions, the feedback and no-ads dialogs, app links, store and website links, and share
 * text.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Holds the string resource ids of the player screens.
 */
public final class StringIdHolder {

    /**
     * The same resource as StringResources.defaultTitle, so changing app_name changes both.
     */
    public static final int appName = R.string.app_name;

    public static final int timePickerTitle = R.string.time_picker_title;

    public static final int timerTitle = R.string.timer_title;

    public static final int setLabel = R.string.set_label;

    public static final int cancelLabel = R.string.cancel_label;

    public static final int drawerOpen = R.string.drawer_open;

    public static final int drawerClose = R.string.drawer_close;

    /**
     * Like every constant here, the feedback ids are plain ints; the text is read with
     * getString(id) on a Context, as MainActivity does for StringResources.soundFileExtension.
     */
    public static final int feedbackTitle = R.string.feedback_title;

    public static final int feedbackMessage = R.string.feedback_message;

    public static final int feedbackNegativeLabel = R.string.feedback_negative_label;

    public static final int feedbackPositiveLabel = R.string.feedback_positive_label;

    public static final int feedbackSubmitLabel = R.string.feedback_submit_label;

    public static final int feedbackAddress = R.string.feedback_address;

    public static final int feedbackSubjectPrefix = R.string.feedback_subject_prefix;

    public static final int feedbackChooserTitle = R.string.feedback_chooser_title;

    public static final int noAdsTitle = R.string.no_ads_title;

    public static final int noAdsMessage = R.string.no_ads_message;

    /**
     * appLink1 to appLink4 pair with ViewIdHolder.appLinkItem1 to appLinkItem4, whose menu titles
     * MainActivity can overwrite from the similar-apps list.
     */
    public static final int appLink1 = R.string.app_link1;

    public static final int appLink2 = R.string.app_link2;

    public static final int appLink3 = R.string.app_link3;

    public static final int appLink4 = R.string.app_link4;

    public static final int storeBaseUrl = R.string.store_base_url;

    public static final int storeUrlSuffix = R.string.store_url_suffix;

    public static final int storePrefix = R.string.store_prefix;

    public static final int websiteUrl = R.string.website_url;

    public static final int shareText = R.string.share_text;

    public static final int shareChooserTitle = R.string.share_chooser_title;

}
