/*
 * Robolectric tests of the banner's daily click limit. Each test seeds the count and date through
 * AdPreferences, builds a screen, and idles the main looper so the stub AdView reports its load.
 * It then clicks the banner and compares the stored (count, date) pair.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Job 6: the banner and its daily click limit, kept in AdPreferences. */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * Uses the same yyyyMMdd form as the stored date, so the pairs from stored() compare as
     * strings.
     */
    private val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
    private val prefs = AdPreferences(RuntimeEnvironment.getApplication())

    private fun store(count: Int, date: String) {
        prefs.setClickCount(count)
        prefs.setDate(date)
    }

    private fun stored() = prefs.getClickCount() to prefs.getDate()
    private fun container(activity: Activity) = activity.findViewById<FrameLayout>(R.id.ad_view_container)
    private fun banner(activity: Activity) = container(activity).getChildAt(0) as AdView
    /**
     * The stub AdView posts its load report to the main looper. Until that report runs, the banner
     * is not loaded and ignores clicks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun clicksOnOneDayPastFiveDestroyTheBanner() {
        // Nine clicks on an old day. After setup, and before any click, the pair is expected to be
        // 0 and today.
        store(9, "20000101")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(0 to today, stored())
        idle()
        assertEquals(View.VISIBLE, container(activity).visibility)

        val banner = banner(activity)
        // Clicks one to five count up; the sixth reaches 6 and the seventh leaves it at 6.
        repeat(5) { banner.performClick() }
        assertEquals(5 to today, stored())
        banner.performClick()
        assertEquals(6 to today, stored())
        banner.performClick()
        assertEquals(6 to today, stored())
    }

    @Test
    fun resumePastTheLimitDestroysTheBanner() {
        store(6, today)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        banner(activity).performClick()
        assertEquals(6 to today, stored())
    }

    @Test
    fun clickOnANewDayRestartsTheCountAndDestroyReachesTheBanner() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val banner = banner(controller.get())
        banner.performClick()
        // A stale lastDate makes the next click count as a new day, so the count restarts at 0
        // instead of rising to 2.
        controller.get().lastDate = "20000101"
        banner.performClick()
        assertEquals(0 to today, stored())

        // Once the activity is destroyed, a click is expected to leave the pair unchanged.
        controller.pause().stop().destroy()
        banner.performClick()
        assertEquals(0 to today, stored())
    }

    @Test
    fun failedLoadHidesTheContainer() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // The stub reads the ad unit id only when its posted report runs. Emptying the id after
        // create therefore makes that load fail.
        banner(controller.get()).adUnitId = ""
        controller.start().resume().visible()
        idle()
        assertEquals(View.GONE, container(controller.get()).visibility)
    }

    @Test
    fun everyOtherScreenAppliesTheSameLimit() {
        listOf(Bookmarks::class.java, Tenses_list::class.java, Tenses::class.java, Tabel_tenses::class.java,
            Reguler_verb::class.java, Irreguler_verb::class.java, Phrase_verb::class.java, Find_verb::class.java,
        ).forEach { screen ->
            store(0, "")
            val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id_tenses", "1")
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            idle()
            assertEquals(screen.name, View.VISIBLE, container(activity).visibility)
            repeat(7) { banner(activity).performClick() }
            assertEquals(screen.name, 6 to today, stored())
        }
    }
}
