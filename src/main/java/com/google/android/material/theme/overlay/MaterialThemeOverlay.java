/*
 * Builds the context a Material view should inflate with: the materialThemeOverlay style found in
 * the view's attributes or default style, plus any android:theme or app theme set on the view
 * itself. wrap reads the overlay id and, only when it is nonzero and not already the wrapper's
 * theme, creates a ContextThemeWrapper on it and then applies the view's own theme over it. In
 * every other case the incoming context is returned unchanged.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};
    /**
     * Index 0 is android:theme and index 1 the app theme; obtainAndroidThemeOverlayId relies on
     * this order.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};

    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_OVERLAY_ATTRS);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        // TypedArray instances are pooled and must be recycled once read.
        obtainStyledAttributes.recycle();
        // Prefers android:theme and falls back to the app theme; 0 means neither is set.
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Also searches defStyleAttr and defStyleRes, so the overlay can come from a default style
        // and not only from the XML tag.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    // Wraps the context with the overlay style unless it already carries that theme.
    public static Context wrap(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int themeResId;
        int styleResId = obtainMaterialThemeOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
        boolean isThemeWrapper = context instanceof ContextThemeWrapper;
        if (isThemeWrapper) {
            themeResId = ((ContextThemeWrapper) context).getThemeResId();
        } else {
            themeResId = 0;
        }
        // Skips re-wrapping when the context is already a ContextThemeWrapper on this exact style,
        // so identical wrappers are not stacked.
        if (styleResId != 0 && (!isThemeWrapper || themeResId != styleResId)) {
            ContextThemeWrapper newContextWrapper = new ContextThemeWrapper(context, styleResId);
            int overlayThemeId = obtainAndroidThemeOverlayId(context, attributeSet);
            if (overlayThemeId != 0) {
                // With force set to true, the view's own theme overrides values the overlay style
                // also sets.
                newContextWrapper.getTheme().applyStyle(overlayThemeId, true);
            }
            return newContextWrapper;
        }
        return context;
    }
}
