/*
 * Shows the bookmarked dictionary words from one of two tables in a list, alongside an adaptive
 * banner ad that is capped by a daily click count. onCreate reads the stored click count and date
 * from AdPreferences, opens the database, loads the bookmarks and then sets up the ad. Switching
 * the radio group changes the table between myeng_ind and myind_eng and reloads the list. search
 * fills parallel arrays, the adapter and the title, and kataIds keeps row ids by list position so
 * toggleBookmark can map a row back to its record. sessionCount and currentDate are mirrored into
 * AdPreferences and reset when the formatted day changes.
 */
package studio.telvotor.kamusinggrisoffline

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Bookmarks : AppCompatActivity() {
    lateinit var session: AdPreferences
    private var adView: AdView? = null
    private lateinit var adViewContainer: FrameLayout
    var sessionCount: Int = 0
    val adLimit: Int = 5
    var currentDate: String = ""

    /**
     * A yyyyMMdd string stays the same for every moment of one calendar day, so comparing it with
     * currentDate is how a new day is detected.
     */
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    /**
     * The load callbacks set this flag; while it is false, every layout pass and every onResume
     * requests another ad.
     */
    var adVisible: Boolean = false

    /**
     * Converts the container width from pixels to dp, using the screen width while the container
     * has not been laid out yet (width 0). For example, 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)

        // Each loadAd call attaches a new listener in place of the previous one.
        adView?.adListener = object : AdListener() {
            override fun onAdClicked() {
                val today = dateFormat.format(Date())
                // The click is counted and stored before the day check. On the first click of a
                // new day, the count goes back to 0 instead of 1.
                sessionCount++
                session?.clickCount = sessionCount
                if (currentDate == today) {
                    // With adLimit 5, the sixth and later events on the same day reach
                    // adView?.destroy().
                    if (sessionCount > adLimit) {
                        adView?.destroy()
                    }
                } else {
                    sessionCount = 0
                    currentDate = today
                    session?.clickCount = sessionCount
                    session?.date = currentDate
                }
                super.onAdClicked()
            }

            // Hiding the container and clearing adVisible lets the next layout pass or resume
            // retry the load.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adViewContainer.visibility = View.GONE
                adVisible = false
            }

            override fun onAdClosed() {
                // Not used
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adViewContainer.visibility = View.VISIBLE
                adVisible = true
            }
        }
    }

    fun initAds() {
        // Reads adViewContainer, so this has to run after onCreate has assigned it.
        adUnitId = getString(R.string.banner_main)
        MobileAds.initialize(this, AdInitListener)

        adView = AdView(this)
        adViewContainer.addView(adView)
        adView?.adUnitId = adUnitId
        adView?.adSize = getAdSize()

        // The listener is never removed, so every global layout pass while no ad is shown issues a
        // new load request.
        adViewContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!adVisible) {
                    loadAd()
                }
            }
        })
    }

    private object AdInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            // Initialization complete
        }
    }

    /**
     * Applies the same day check as the click handler. On the same day, going over adLimit
     * destroys the banner and otherwise resumes it. A new day resets the counter, stores it with
     * the date and resumes.
     */
    fun updateSessionAd() {
        if (!adVisible) {
            loadAd()
        }
        val today = dateFormat.format(Date())
        if (currentDate == today) {
            if (sessionCount > adLimit) {
                adView?.destroy()
            } else {
                adView?.resume()
            }
        } else {
            sessionCount = 0
            currentDate = today
            session.clickCount = sessionCount
            session.date = currentDate
            adView?.resume()
        }
    }

    private var adUnitId: String = ""

    private var actionBar: ActionBar? = null
    lateinit var radioIndo: RadioButton
    lateinit var radioEng: RadioButton
    lateinit var radioGroup: RadioGroup
    lateinit var kataIds: IntArray
    lateinit var table: String
    lateinit var cursor: Cursor
    private var database: SQLiteDatabase? = null
    private var dbHelper: DatabaseHelper? = null
    private var searchInput: EditText? = null
    private var matchMode: String? = null
    lateinit var listView: ListView
    lateinit var adapter: BookmarkWordAdapter

    fun loadBookmarks() {
        try {
            // Selects only the rows of the current table flagged bookmarked = '1', sorted
            // alphabetically by kata.
            val sqllib = "select * from $table where bookmarked = '1' "
            val sql = " ORDER BY kata asc"
            val q = sqllib + sql
            search(q)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toggleBookmark(position: Int, bookmarked: Int): Boolean {
        // A flag of 1 becomes 0 and any other value becomes 1. position indexes kataIds from the
        // latest search, so it must match the adapter's row order.
        val newValue = if (1 == bookmarked) 0 else 1
        return DatabaseConstants().updateBookmark(database!!, newValue, kataIds[position], table)
    }

    fun search(query: String?) {
        var query = query
        // Search text is passed as a bound argument, never spliced into the SQL
        var args: Array<String>? = null
        try {
            // A null query means the SQL is built from the search box. Empty text matches kata
            // exactly, mode "diawali" matches words that start with the text, and any other mode
            // matches the text anywhere in the word.
            if (query == null) {
                val cari = searchInput!!.text.toString()
                val first = "SELECT * FROM "
                val sqllib = "$table WHERE 1"
                val tengah: String = if ("" == cari) {
                    args = arrayOf(cari)
                    "$sqllib and kata = ? "
                } else if ("diawali" == matchMode) {
                    args = arrayOf("$cari%")
                    "$sqllib and kata LIKE ? "
                } else {
                    args = arrayOf("%$cari%")
                    "$sqllib and kata LIKE ? "
                }
                val sql = " ORDER BY indo asc"
                query = first + tengah + sql
            }
            // args stays null when the caller supplied a complete query, as loadBookmarks does.
            cursor = database!!.rawQuery(query!!, args)
            // Every array is sized to the cursor's row count and filled at index x in cursor
            // order, so the same index points to the same row in kataIds, the adapter arrays and
            // the list.
            kataIds = IntArray(cursor.count)
            val kData = Array<String?>(cursor.count) { null }
            val aData = Array<String?>(cursor.count) { null }
            val bookmarked = IntArray(cursor.count)
            var x = 0
            while (cursor.moveToNext()) {
                kataIds[x] = cursor.getInt(cursor.getColumnIndex("_id"))
                kData[x] = cursor.getString(cursor.getColumnIndex("kata")).replace("'", "'")
                aData[x] = cursor.getString(cursor.getColumnIndex("arti")).replace("'", "'").trim()
                bookmarked[x] = cursor.getInt(cursor.getColumnIndex("bookmarked"))
                x++
            }
            adapter = BookmarkWordAdapter(this, kData, aData, bookmarked)
            adapter.notifyDataSetChanged()
            listView.adapter = adapter
            listView.isTextFilterEnabled = true
            // The title shows how many rows this query loaded.
            actionBar?.setTitle("Bookmarks (${kData.count()})")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on both success and failure, so the cursor is released either way.
            cursor.close()
        }
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the banner and closes the database opened in onCreate.
        adView?.destroy()
        database?.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        updateSessionAd()
    }

    override fun onBackPressed() {
        adView?.destroy()
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar = this.supportActionBar

        setContentView(R.layout.layoutbookmarks)

        session = AdPreferences(applicationContext)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)
        actionBar!!.setTitle("Bookmarks")
        // The !! assumes AdPreferences returns non-null values for both the count and the date.
        sessionCount = session.clickCount!!
        currentDate = session.date!!
        adViewContainer = findViewById(R.id.ad_view_container)
        dbHelper = DatabaseHelper(this, DatabaseConstants.getDatabaseName(), DatabaseConstants.getDatabaseVersion())
        database = dbHelper?.openDatabase()
        listView = findViewById(R.id.lv)
        table = "myeng_ind"
        radioIndo = findViewById(R.id.radioind)
        radioEng = findViewById(R.id.radioeng)
        radioGroup = findViewById(R.id.radioGrp)
        radioEng.setSelected(true)
        // Changing the selection picks the table from the Indonesian radio button and reloads,
        // which also replaces kataIds.
        radioGroup.setOnCheckedChangeListener { _, _ ->
            table = if (radioIndo.isChecked) "myind_eng" else "myeng_ind"
            loadBookmarks()
        }
        loadBookmarks()
        // The ad is set up last, after adViewContainer and the session values have been loaded
        // above.
        initAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
