package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with a TextPaint and keeps the last width until a font change or a caller marks it
 * stale through setTextWidthDirty().
 */
public class TextDrawableHelper {
    public interface TextDrawableDelegate {
        int[] getState();

        boolean onStateChange(int[] iArray);

        void onTextSizeChange();
    }

    // Cached text width, valid while textWidthDirty is false.
    private float textWidth;
    private TextAppearance textAppearance;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private final TextPaint textPaint = new TextPaint(1);

    // Marks the cached width stale and notifies the delegate when the font changes.
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int i) {
            // A failed load still invalidates the cache, so the owner re-measures with whatever
            // typeface the paint now holds.
            TextDrawableHelper.this.textWidthDirty = true;
            // The delegate may have been collected; a null result means there is no one to notify.
            TextDrawableDelegate textCallback = TextDrawableHelper.this.delegate.get();
            if (textCallback != null) {
                textCallback.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            // A synchronous font result arrives during setTextAppearance() itself, which already
            // sets the dirty flag and notifies, so only later async loads need handling here.
            if (synchronous) {
                return;
            }
            TextDrawableHelper.this.textWidthDirty = true;
            TextDrawableDelegate textCallback = TextDrawableHelper.this.delegate.get();
            if (textCallback != null) {
                textCallback.onTextSizeChange();
            }
        }
    };
    // True when the text width has to be measured again.
    private boolean textWidthDirty = true;
    /**
     * Held weakly so this helper does not keep its delegate alive; every use checks for a
     * cleared reference.
     */
    private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

    public TextDrawableHelper(TextDrawableDelegate textCallback) {
        setDelegate(textCallback);
    }

    private float calculateTextWidth(CharSequence charSequence) {
        if (charSequence == null) {
            // Null text measures as 0, and getTextWidth caches that 0 like any other width.
            return 0.0f;
        }
        return textPaint.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The argument is ignored while the cache is valid, so a caller passing different text must
     * call setTextWidthDirty(true) first or it gets the old width.
     */
    public float getTextWidth(String str) {
        if (!textWidthDirty) {
            return textWidth;
        }
        // Cached until marked dirty. getTextWidth("abc") then getTextWidth("abcdef") returns the
        // width of "abc" both times.
        this.textWidth = calculateTextWidth(str);
        this.textWidthDirty = false;
        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate textCallback) {
        // Replacing the delegate leaves the dirty flag and cached width as they are.
        this.delegate = new WeakReference<>(textCallback);
    }

    /**
     * Does nothing when the same appearance is passed again. The drawable state is copied onto the
     * paint before updateDrawState so state-dependent colors resolve against the delegate's
     * current state.
     */
    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Compares by identity: a distinct but equal TextAppearance is applied again.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                // Measure state goes first. An async font load started here reports back through
                // fontCallback and marks the width dirty again.
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate textCallback = this.delegate.get();
                if (textCallback != null) {
                    this.textPaint.drawableState = textCallback.getState();
                }
                this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                // Only a non-null appearance invalidates the width; setting null keeps the last
                // cached value.
                this.textWidthDirty = true;
            }
            // Notifies even when the appearance is set to null, so the owner redraws without it.
            TextDrawableDelegate textCallback2 = this.delegate.get();
            if (textCallback2 != null) {
                textCallback2.onTextSizeChange();
                textCallback2.onStateChange(textCallback2.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean dirty) {
        this.textWidthDirty = dirty;
    }

    /**
     * Assumes an appearance was already set through setTextAppearance(); textAppearance is null
     * until then.
     */
    public void updateTextPaintDrawState(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
