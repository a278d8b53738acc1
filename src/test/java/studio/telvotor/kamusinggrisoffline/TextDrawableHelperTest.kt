/*
 * One Robolectric test drives Material's TextDrawableHelper with a counting callback. It covers
 * setting an appearance, caching text widths until they are marked dirty, reapplying the
 * appearance, and the font callback reached by reflection.
 */
package studio.telvotor.kamusinggrisoffline

import android.graphics.Typeface
import com.google.android.material.internal.TextDrawableHelper
import com.google.android.material.resources.TextAppearance
import com.google.android.material.resources.TextAppearanceFontCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 15: TextDrawableHelper with a real Material TextAppearance. */
@RunWith(RobolectricTestRunner::class)
class TextDrawableHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Counts the helper's calls back and reports the enabled state.
     */
    private class Delegate : TextDrawableHelper.DrawableStateCallback {
        var invalidations = 0
        var stateChanges = 0
        override fun invalidateText() { invalidations++ }
        override fun getState() = intArrayOf(android.R.attr.state_enabled)
        override fun onStateChange(state: IntArray): Boolean { stateChanges++; return true }
    }

    @Test
    fun appearanceMeasuringCachingAndLateFont() {
        val delegate = Delegate()
        val helper = TextDrawableHelper(delegate)
        val appearance = TextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Display1)
        helper.setAppearance(appearance, context)
        assertEquals(appearance.textSize, helper.textPaint.textSize, 0f)
        assertArrayEquals(delegate.state, helper.textPaint.drawableState)
        // One setAppearance gives one invalidation and one state change.
        assertEquals(1 to 1, delegate.invalidations to delegate.stateChanges)

        val short = helper.getTextWidth("ab")
        // Widths are cached: a different text returns the old width until setDirty(true).
        assertEquals(short, helper.getTextWidth("a longer text"), 0f)
        helper.setDirty(true)
        val long = helper.getTextWidth("a longer text")
        assertNotEquals(short, long, 0f)

        helper.textPaint.textSize = 1f
        // updateDrawState restores the appearance's text size over the manual change.
        helper.updateDrawState(context)
        assertEquals(appearance.textSize, helper.textPaint.textSize, 0f)

        // The callback field is private, so it is read by reflection.
        val callback = TextDrawableHelper::class.java.getDeclaredField("callback")
            .apply { isAccessible = true }.get(helper) as TextAppearanceFontCallback
        // A synchronous font keeps the cached width and does not invalidate. An asynchronous one
        // invalidates and marks widths dirty, so 'ab' is measured again.
        callback.onFontRetrieved(Typeface.DEFAULT, true)
        assertEquals(long, helper.getTextWidth("ab"), 0f)
        callback.onFontRetrieved(Typeface.DEFAULT, false)
        assertEquals(2, delegate.invalidations)
        assertEquals(short, helper.getTextWidth("ab"), 0f)
    }
}
