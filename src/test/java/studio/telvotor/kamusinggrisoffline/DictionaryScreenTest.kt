/*
 * Robolectric tests that work MainActivity as a user would: typing in the search field and
 * clicking the radios, the words box, the stars and the drawer items. They check the adapter rows,
 * toasts, stored bookmarks and started intents. JUnit builds a new instance for each test, so each
 * test gets a fresh activity. Bookmark checks open their own connection through DatabaseHelper.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 1 to 5: the dictionary screen driven as a user drives it. */
@RunWith(RobolectricTestRunner::class)
class DictionaryScreenTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val search = activity.findViewById<EditText>(R.id.et_search)
    private val list = activity.findViewById<ListView>(R.id.lv)

    private fun type(text: String) = search.setText(text)
    /**
     * Reads the adapter's items, which are the listed words rather than the row views.
     */
    private fun rows() = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
    private fun row(position: Int) = list.adapter.getView(position, null, list)
    private fun star(position: Int) = row(position).findViewById<ImageView>(R.id.bookmarks)
    private fun starResource(position: Int) = shadowOf(star(position).drawable).createdFromResId
    /**
     * With version 3 the stored file is read as it is, bookmarks included. A higher version makes
     * DatabaseHelper copy the asset over it first.
     */
    private fun storedBookmark(word: String, version: Int = 3) = DatabaseHelper(activity, "dkmi", version).openDatabase().use { db ->
        db.rawQuery("select bookmarked from myeng_ind where kata = ?", arrayOf(word)).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun prefixSearchListsWordsIgnoringCaseAndClearEmptiesIt() {
        val clear = activity.findViewById<View>(R.id.bclear)
        assertEquals(View.GONE, clear.visibility)
        type("ap")
        // The prefix match ignores case, so 'ap' also finds April.
        assertEquals(listOf("apple", "apply", "April"), rows())
        assertEquals("n apel", row(0).findViewById<TextView>(R.id.tv_arti).text.toString())
        assertEquals(R.drawable.ic_star_border_black_24dp, starResource(0))
        assertEquals(View.VISIBLE, clear.visibility)

        clear.performClick()
        assertEquals("", search.text.toString())
        assertEquals(emptyList<String>(), rows())
        assertEquals(View.GONE, clear.visibility)
    }

    @Test
    fun languageRadioRerunsTheInputOnTheOtherTable() {
        type("ap")
        activity.findViewById<View>(R.id.radioind).performClick()
        // The Indonesian radio runs the same 'ap' on the other table, which gives only 'apel'.
        assertEquals(listOf("apel"), rows())
        activity.findViewById<View>(R.id.radioeng).performClick()
        assertEquals(listOf("apple", "apply", "April"), rows())
    }

    @Test
    fun wordsCheckBoxMatchesEachWordExactlyInInputOrder() {
        activity.findViewById<CheckBox>(R.id.words).performClick()
        type("use to easy")
        assertEquals(listOf("use", "to", "easy"), rows())
        // Only whole words match. The double space adds no row, and 'ap' matches no word exactly,
        // so only 'Easy' gives a row, 'easy'.
        type("Easy  ap")
        assertEquals(listOf("easy"), rows())
    }

    @Test
    fun quoteInInputAndWordWithNoMatch() {
        // An apostrophe in the input still finds the word.
        type("don't")
        assertEquals(listOf("don't"), rows())
        type("zzz")
        assertEquals(emptyList<String>(), rows())
    }

    @Test
    fun starFlipsTheStoredBookmark() {
        type("book")
        assertEquals(listOf("book", "bookmark"), rows())
        star(0).performClick()
        // The toast text ends in a space.
        assertEquals("Bookmarked ", ShadowToast.getTextOfLatestToast())
        assertEquals(1, storedBookmark("book"))

        // Typing again rebuilds the rows, so the star drawables are read fresh from the stored
        // flags.
        type("boo")
        assertEquals(R.drawable.ic_star_black_24dp, starResource(0))
        assertEquals(R.drawable.ic_star_border_black_24dp, starResource(1))
        // The view is kept because row() builds a new view on each call; the click must flip this
        // view's drawable in place.
        val starView = star(0)
        starView.performClick()
        assertEquals(0, storedBookmark("book"))
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(starView.drawable).createdFromResId)
    }

    @Test
    fun newerDatabaseVersionReplacesTheCopy() {
        type("book")
        star(0).performClick()
        assertEquals(1, storedBookmark("book"))
        // Version 4 is above the stored user_version, so the asset is copied over the file and the
        // bookmark is gone.
        assertEquals(0, storedBookmark("book", version = 4))
    }

    /**
     * Property initializers run top to bottom, so this must stay below activity.
     */
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)

    /** Lets the drawer's slide run its course: Robolectric draws nothing, so computeScroll is called here. */
    private fun settle() = repeat(30) {
        // Thirty 20 ms steps give the slide 600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        drawer.computeScroll()
    }

    private fun choose(itemId: Int): Intent? {
        // The drawer is opened without animation, so the menu action acts on a drawer that is
        // already open.
        drawer.openDrawer(GravityCompat.START, false)
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Null when the action started no activity.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun drawerItemsOpenTheirScreensShareRateAndGuide() {
        mapOf(
            R.id.nav_bookmarks to Bookmarks::class.java, R.id.nav_tenses to Tenses_list::class.java,
            R.id.nav_reguler_verbs to Reguler_verb::class.java, R.id.nav_irreguler_verbs to Irreguler_verb::class.java,
            R.id.nav_phrase_verbs to Phrase_verb::class.java, R.id.nav_find_verbs to Find_verb::class.java,
        ).forEach { (item, screen) -> assertEquals(screen.name, choose(item)!!.component!!.className) }

        // Share wraps an ACTION_SEND intent in a chooser; the intent's text ends with the store
        // path for the package.
        val chooser = choose(R.id.nav_share)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=studio.telvotor.kamusinggrisoffline"))

        assertEquals("market://details?id=studio.telvotor.kamusinggrisoffline", choose(R.id.nav_rate)!!.dataString)
        // From here on, Robolectric throws when no activity resolves. The market intent therefore
        // fails and a toast is expected.
        shadowOf(activity.application).checkActivities(true)
        choose(R.id.nav_rate)
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast())

        choose(R.id.nav_guide)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Guide", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        var cancelled = false
        // The listener is set after the dialog shows. The positive button is expected to cancel
        // the dialog, not just dismiss it.
        dialog.setOnCancelListener { cancelled = true }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled && !dialog.isShowing)
    }

    @Test
    fun backClosesAnOpenDrawerFirst() {
        drawer.openDrawer(GravityCompat.START, false)
        // The first back only closes the open drawer; the second finishes the activity.
        activity.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
