package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with a TextPaint and keeps the last width until a font change or a caller marks it
 * stale through i().
 */
public class n {
    public interface b_2 {
        int[] getState();

        boolean onStateChange(int[] iArray);

        void a();
    }

    // Cached text width, valid while d is false.
    private float c;
    private TextAppearance f;
    private final TextPaint a = new TextPaint(1);

    // Marks the cached width stale and notifies the callback when the font changes.
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int i) {
            n.this.d = true;
            b_2 textCallback = n.this.e.get();
            if (textCallback != null) {
                textCallback.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            // A synchronous font result arrives during h() itself, which already sets the dirty
            // flag and notifies, so only later async loads need handling here.
            if (synchronous) {
                return;
            }
            n.this.d = true;
            b_2 textCallback = n.this.e.get();
            if (textCallback != null) {
                textCallback.a();
            }
        }
    };
    // True when the text width has to be measured again.
    private boolean d = true;
    /**
     * Held weakly so this helper does not keep its callback owner alive; every use checks for a
     * cleared reference.
     */
    private WeakReference<b_2> e = new WeakReference<>(null);

    public n(b_2 textCallback) {
        g(textCallback);
    }

    private float c(CharSequence charSequence) {
        if (charSequence == null) {
            return 0.0f;
        }
        return a.measureText(charSequence, 0, charSequence.length());
    }

    public TextAppearance d() {
        return f;
    }

    public TextPaint e() {
        return a;
    }

    /**
     * The argument is ignored while the cache is valid, so a caller passing different text must
     * call i(true) first or it gets the old width.
     */
    public float f(String str) {
        if (!d) {
            return c;
        }
        this.c = c(str);
        this.d = false;
        return this.c;
    }

    public void g(b_2 textCallback) {
        this.e = new WeakReference<>(textCallback);
    }

    /**
     * Does nothing when the same appearance is passed again. The drawable state is copied onto the
     * paint before i() so state-dependent colors resolve against the callback's current state.
     */
    public void h(TextAppearance textAppearance, Context context) {
        if (f != textAppearance) {
            this.f = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.a, this.b);
                b_2 textCallback = this.e.get();
                if (textCallback != null) {
                    this.a.drawableState = textCallback.getState();
                }
                this.f.updateDrawState(context, this.a, this.b);
                this.d = true;
            }
            // Notifies even when the appearance is set to null, so the owner redraws without it.
            b_2 textCallback2 = this.e.get();
            if (textCallback2 != null) {
                textCallback2.a();
                textCallback2.onStateChange(textCallback2.getState());
            }
        }
    }

    public void i(boolean dirty) {
        this.d = dirty;
    }

    /**
     * Assumes an appearance was already set through h(); f is null until then.
     */
    public void j(Context context) {
        this.f.updateDrawState(context, this.a, this.b);
    }
}
