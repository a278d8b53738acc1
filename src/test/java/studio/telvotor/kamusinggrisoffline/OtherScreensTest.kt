/*
 * Robolectric tests that reach each secondary screen as a user does, through a drawer item on a
 * fresh MainActivity or from the tenses list and table. Each test takes the intent the previous
 * screen started and builds that activity from it. Extension helpers read rows, titles and
 * visibilities off whichever screen is open, and bookmarked checks the stored flags through
 * DatabaseHelper.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 7 to 14: the screens reached from the drawer, and from the tenses list and table. */
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun open(intent: Intent): AppCompatActivity {
        // Builds whatever class the intent names, so open works for every screen without a
        // per-screen call.
        val screen = Class.forName(intent.component!!.className).asSubclass(AppCompatActivity::class.java)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun fromDrawer(item: Int): AppCompatActivity {
        // The drawer is not opened first; performing the item alone starts the screen.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return open(shadowOf(main).nextStartedActivity)
    }

    private fun Activity.list() = findViewById<ListView>(R.id.lv)
    /**
     * lv.count includes header views, whose items are null, so mapNotNull keeps only the word
     * rows.
     */
    private fun Activity.rows() = list().let { lv -> (0 until lv.count).mapNotNull { lv.adapter.getItem(it) as String? } }
    private fun Activity.row(position: Int) = list().adapter.getView(position, null, list())
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.title() = (this as AppCompatActivity).supportActionBar!!.title.toString()
    private fun Activity.type(text: String) = findViewById<EditText>(R.id.et_search).setText(text)
    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility
    /**
     * Opens with version 3, so the stored copy is read without being replaced.
     */
    private fun bookmarked(table: String, word: String) = DatabaseHelper(main, "dkmi", 3).openDatabase().use { db ->
        db.rawQuery("select bookmarked from $table where kata = ?", arrayOf(word)).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun bookmarksListTheChosenLanguageAndUnstarClears() {
        main.type("ap")
        // Stars apple and April, rows 0 and 2 of the 'ap' results, then buku in the Indonesian
        // table.
        main.row(0).findViewById<ImageView>(R.id.bookmarks).performClick()
        main.row(2).findViewById<ImageView>(R.id.bookmarks).performClick()
        main.findViewById<View>(R.id.radioind).performClick()
        main.type("buku")
        main.row(0).findViewById<ImageView>(R.id.bookmarks).performClick()

        val bookmarks = fromDrawer(R.id.nav_bookmarks)
        // Only the English bookmarks show while that radio is set, and the title counts them.
        assertEquals(listOf("April", "apple"), bookmarks.rows())
        assertEquals("Bookmarks (2)", bookmarks.title())
        bookmarks.findViewById<View>(R.id.radioind).performClick()
        assertEquals(listOf("buku"), bookmarks.rows())
        assertEquals("Bookmarks (1)", bookmarks.title())
        bookmarks.row(0).findViewById<ImageView>(R.id.bookmarks).performClick()
        // Unstarring on the bookmarks screen clears buku's stored flag, while the English apple
        // stays set.
        assertEquals(0, bookmarked("myind_eng", "buku"))
        assertEquals(1, bookmarked("myeng_ind", "apple"))

        shadowOf(bookmarks).clickMenuItem(android.R.id.home)
        assertTrue(bookmarks.isFinishing)
    }

    @Test
    fun tensesListHeadsEachCategoryOnceAndOpensTenseAndTable() {
        val list = fromDrawer(R.id.nav_tenses)
        // There are sixteen tenses. The category heading shows only on the first row of a group:
        // rows 0 to 3 share Present Tense, so row 3 hides its heading and row 4 shows Past Tense.
        assertEquals(16, list.list().count)
        assertEquals("1. Simple Present", list.row(0).text(R.id.tv_tenses))
        assertEquals("Present Tense", list.row(0).text(R.id.tv_judul))
        assertEquals(View.GONE, list.row(3).findViewById<View>(R.id.tv_judul).visibility)
        assertEquals("Past Tense", list.row(4).text(R.id.tv_judul))
        assertEquals(View.VISIBLE, list.row(4).findViewById<View>(R.id.tv_judul).visibility)

        // Position 2 opens tense number 3, whose title carries that number.
        list.list().performItemClick(list.row(2), 2, list.list().adapter.getItemId(2))
        val tense = open(shadowOf(list).nextStartedActivity)
        assertEquals("3. Present Perfect", tense.title())
        val detail = tense.row(0)
        // The tense screen shows its explanation, formula and example in one row.
        assertEquals("kegiatan yang sudah selesai dan berkaitan dengan sekarang", detail.text(R.id.tv_explanation))
        assertEquals("S + have/has + V3", detail.text(R.id.tv_formula))
        assertEquals("I have gone there twice.", detail.text(R.id.tv_example))

        list.findViewById<View>(R.id.tv_tabel_tenses).performClick()
        assertEquals(Tabel_tenses::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        shadowOf(tense).clickMenuItem(android.R.id.home)
        assertTrue(tense.isFinishing)
    }

    @Test
    fun tensesTableCellOpensItsTense() {
        val table = open(Intent(main, Tabel_tenses::class.java))
        // Each cell shows the tense name with a form of go on a second line, and tv_16 opens tense
        // 16.
        assertEquals("Simple Present\ngo(es)", table.findViewById<TextView>(R.id.tv_1).text.toString())
        table.findViewById<View>(R.id.tv_16).performClick()
        val tense = open(shadowOf(table).nextStartedActivity)
        assertEquals("16. Future Past Perfect Continuous", tense.title())
    }

    @Test
    fun verbListsSearchPrefixAndAnywhereWithCountInTitle() {
        listOf(
            Triple(R.id.nav_reguler_verbs, "Regular Verb", "ked" to listOf("talk", "walk", "work")),
            Triple(R.id.nav_irreguler_verbs, "Irregular Verb", "un" to listOf("begin", "drink")),
        ).forEach { (item, title, search) ->
            val screen = fromDrawer(item)
            screen.type(search.first)
            assertEquals(search.second, screen.rows())
            // While rows are listed, the title carries their count in brackets. Clearing drops the
            // count along with the header and the clear button.
            assertEquals("$title (${search.second.size})", screen.title())
            assertEquals(View.VISIBLE, screen.visibility(R.id.ly_header))
            assertEquals(View.VISIBLE, screen.visibility(R.id.bclear))

            screen.findViewById<View>(R.id.bclear).performClick()
            assertEquals(emptyList<String>(), screen.rows())
            assertEquals(title, screen.title())
            assertEquals(View.GONE, screen.visibility(R.id.ly_header))
            assertEquals(View.GONE, screen.visibility(R.id.bclear))
            shadowOf(screen).clickMenuItem(android.R.id.home)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun phraseVerbsListAllUnderHeaderAndFilterByPhraseOrMeaning() {
        val phrases = fromDrawer(R.id.nav_phrase_verbs)
        // The phrase list has one header view, which rows() skips, and shows all eight phrases
        // before any input.
        assertEquals(1, phrases.list().headerViewsCount)
        assertEquals(8, phrases.rows().size)
        phrases.type("look")
        assertEquals(listOf("look after", "look for"), phrases.rows())
        // 'mer' is in neither phrase, so look after is found through another field.
        phrases.type("mer")
        assertEquals(listOf("look after"), phrases.rows())
        phrases.findViewById<View>(R.id.bclear).performClick()
        // Clearing restores all eight phrases rather than emptying the list, unlike the verb
        // screens.
        assertEquals(8, phrases.rows().size)
        assertEquals(View.GONE, phrases.visibility(R.id.bclear))
        phrases.onBackPressed()
        assertTrue(phrases.isFinishing)
    }

    @Test
    fun findVerbsSearchesBothTablesAndMarksTheMatchRed() {
        val find = fromDrawer(R.id.nav_find_verbs)
        find.type("go")
        // Both verb tables are searched. get matches through its past form got, while go and
        // govern match through their base forms, and each row is tagged with its table.
        assertEquals("Find Verb (3)", find.title())
        assertEquals("get" to "got", find.row(0).text(R.id.tv_v1) to find.row(0).text(R.id.tv_v2))
        val go = find.row(1)
        assertEquals("go" to "Irregular", go.text(R.id.tv_v1) to go.text(R.id.tv_kategori))
        val govern = find.row(2)
        assertEquals("govern" to "Regular", govern.text(R.id.tv_v1) to govern.text(R.id.tv_kategori))
        val v1 = govern.findViewById<TextView>(R.id.tv_v1).text as Spanned
        val red = v1.getSpans(0, v1.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, red.foregroundColor)
        // The red span covers exactly the matched characters, 0 to 2 of govern.
        assertEquals(0 to 2, v1.getSpanStart(red) to v1.getSpanEnd(red))
        assertEquals(View.VISIBLE, find.visibility(R.id.ly_header))
    }
}
