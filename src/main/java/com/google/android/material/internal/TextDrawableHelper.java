/*
 * Caches the measured width of text drawn with one shared TextPaint, and measures again only after
 * something marks the cache dirty. Setting a new text appearance applies it to the paint for
 * measuring and drawing, marks the width stale, and tells the delegate to invalidate its text and
 * rerun its state change. The font callback also marks the width stale, and notifies the delegate,
 * when a font arrives asynchronously or fails to load. The delegate is held through a weak
 * reference, so notifications are skipped once get() returns null.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextDrawableHelper {
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  private final TextAppearanceFontCallback callback =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
          // The paint may now hold a different typeface, so the next getTextWidth call has to
          // measure again.
          dirty = true;

          DrawableStateCallback delegate = delegateRef.get();
          if (delegate != null) {
            delegate.invalidateText();
          }
        }

        @Override
        public void onFontRetrieved(Typeface tf, boolean fontResolvedSynchronously) {
          if (fontResolvedSynchronously) {
            // Only fonts resolved asynchronously invalidate the text.
            return;
          }

          dirty = true;

          DrawableStateCallback delegate = delegateRef.get();
          if (delegate != null) {
            delegate.invalidateText();
          }
        }
      };

  private TextAppearance appearance;

  /**
   * Starts true so that the first getTextWidth call measures.
   */
  private boolean dirty = true;
  private float textWidth;

  /**
   * Starts as a reference to null, so every delegate lookup finds nothing until setDelegate is
   * called.
   */
  private WeakReference<DrawableStateCallback> delegateRef = new WeakReference<>(null);

  public TextDrawableHelper(DrawableStateCallback callback) {
    setDelegate(callback);
  }

  /** Returns the width of the text. */
  public float getTextWidth(String text) {
    // The cache is not keyed by the text, so while clean a different string gets the previous
    // width back; callers that change the text must call setDirty(true) first.
    if (!dirty) {
      return textWidth;
    }
    textWidth = measureText(text);
    dirty = false;
    return textWidth;
  }

  public TextAppearance getAppearance() {
    return appearance;
  }

  public void updateDrawState(Context context) {
    appearance.updateDrawState(context, textPaint, callback);
  }

  public void setAppearance(TextAppearance appearance, Context context) {
    // Passing the same instance again, including null twice, does nothing; a new null appearance
    // leaves the paint and the dirty flag alone but still notifies the delegate.
    if (this.appearance != appearance) {
      this.appearance = appearance;
      if (appearance != null) {
        // The measure state is applied first and the draw state afterwards, so the paint ends up
        // with both.
        appearance.updateMeasureState(context, textPaint, callback);
        DrawableStateCallback delegate = delegateRef.get();
        if (delegate != null) {
          // Give the paint the delegate's current drawable state before the appearance is applied.
          textPaint.drawableState = delegate.getState();
        }
        appearance.updateDrawState(context, textPaint, callback);
        dirty = true;
      }

      DrawableStateCallback delegate = delegateRef.get();
      if (delegate != null) {
        delegate.invalidateText();
        delegate.onStateChange(delegate.getState());
      }
    }
  }

  public void setDelegate(DrawableStateCallback delegate) {
    delegateRef = new WeakReference<>(delegate);
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public TextPaint getTextPaint() {
    return textPaint;
  }

  private float measureText(CharSequence text) {
    // Null text measures as 0, and that 0 is cached like any other width.
    if (text == null) {
      return 0;
    }
    return textPaint.measureText(text, 0, text.length());
  }

  /** Delegate for taking actions when the drawable state is updated. */
  public interface DrawableStateCallback {
    void invalidateText();

    int[] getState();

    boolean onStateChange(int[] state);
  }
}
