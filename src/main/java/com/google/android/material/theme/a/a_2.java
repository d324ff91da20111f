package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a_2 {
    private static final int[] b = {R.attr.materialThemeOverlay};
    private static final int[] a = {android.R.attr.theme, R.attr.theme};

    /**
     * Index 0 is android:theme, index 1 the library attribute; android:theme wins when both are
     * set, and 0 means neither.
     */
    private static int a(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, a);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int resourceId2 = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int b(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, b, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    // Wraps the context with the overlay style unless it already carries that theme.
    public static Context c(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int themeResId;
        int styleResId = b(context, attributeSet, defStyleAttr, defStyleRes);
        boolean isThemeWrapper = context instanceof ContextThemeWrapper;
        if (isThemeWrapper) {
            themeResId = ((ContextThemeWrapper) context).getThemeResId();
        } else {
            themeResId = 0;
        }
        // Wraps only when a style was found and the context is not already a wrapper with that
        // same theme, so repeated inflation does not stack identical wrappers.
        if (styleResId != 0 && (!isThemeWrapper || themeResId != styleResId)) {
            ContextThemeWrapper newContextWrapper = new ContextThemeWrapper(context, styleResId);
            int overlayThemeId = a(context, attributeSet);
            if (overlayThemeId != 0) {
                // Applied with force so the view's own theme attribute overrides values from the
                // overlay style.
                newContextWrapper.getTheme().applyStyle(overlayThemeId, true);
            }
            return newContextWrapper;
        }
        return context;
    }
}
