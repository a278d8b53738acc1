/*
 * Shows a searchable list of regular verbs from a local SQLite table, with an adaptive banner ad
 * below it. onCreate opens the database, binds the views and sends every text change through
 * search. search builds a SQL query and hands it to loadEntries, which fills RegularVerbAdapter
 * and sets the header and title from the row count. The ad click counter and its day are loaded
 * from AdPreferences and written back whenever a click is counted or the day changes. initAds
 * needs adContainer to be bound first, because it adds the AdView to it and measures its width.
 */
package studio.telvotor.kamusinggrisoffline

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Reguler_verb : AppCompatActivity() {

    lateinit var cursor: Cursor
    lateinit var searchInput: EditText
    lateinit var listView: ListView
    lateinit var headerLayout: LinearLayout
    lateinit var clearButton: ImageButton
    lateinit var session: AdPreferences

    // Pengaturan iklan
    private var adView: AdView? = null
    private lateinit var adContainer: FrameLayout
    /**
     * Set to true only by onAdLoaded and to false only by onAdFailedToLoad; while it is false,
     * each layout pass and each showAd call requests another ad.
     */
    var adVisible = false
    /**
     * Clicks counted for currentDate; restored from AdPreferences in onCreate and set back to 0
     * whenever the formatted day differs from currentDate.
     */
    var adCount = 0
    val adLimit = 5
    /**
     * Day in dateFormat's yyyyMMdd form, so two values are equal exactly when they fall on the
     * same calendar day in the device's time zone.
     */
    var currentDate = ""
    var dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    private var adUnitId = ""

    // Konfigurasi database
    private var database: SQLiteDatabase? = null
    private var dbHelper: DatabaseHelper? = null
    lateinit var adapter: RegularVerbAdapter

    private val tableName = DatabaseConstants.getRegularTable()

    /**
     * Kept so loadEntries can retitle the screen with the result count.
     */
    private var actionBar: ActionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pengaturan action bar
        actionBar = supportActionBar
        setContentView(R.layout.reguler)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)

        // Inisialisasi database
        dbHelper =
            DatabaseHelper(this, DatabaseConstants.getDatabaseName(), DatabaseConstants.getDatabaseVersion())
        database = dbHelper?.openDatabase()

        // Preferensi iklan
        session = AdPreferences(applicationContext)

        // Hitung iklan
        adCount = session.clickCount!!
        currentDate = session.date!!

        adContainer = findViewById(R.id.ad_view_container)
        headerLayout = findViewById<View>(R.id.ly_header) as LinearLayout
        listView = findViewById<View>(R.id.lv) as ListView
        searchInput = findViewById<View>(R.id.et_search) as EditText

        // Tombol hapus
        clearButton = findViewById<View>(R.id.bclear) as ImageButton
        // setText also triggers onTextChanged, which runs search on the empty word and hides this
        // button.
        clearButton.setOnClickListener {
            searchInput.setText("")
            loadEntries(null)
        }

        // Pemutakhiran pencarian
        searchInput.addTextChangedListener(object : TextWatcher {
            // Runs on every edit: the list is reloaded first, then the clear button is hidden
            // while the box is empty.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                search(searchInput)
                clearButton.visibility =
                    if (searchInput.text.toString() == "") View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Pengaturan iklan
        initAds()
    }

    /**
     * Converts the container width from pixels to dp for an adaptive banner; before the first
     * layout the container is 0 wide, so the screen width is used, e.g. 1080 px at density 2.75
     * gives 392 dp after truncation.
     */
    private fun getAdSize(): AdSize {
        // Tentukan lebar iklan dalam dp hingga seluruh lebar area.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val adWidth = adContainer.width.toFloat()

        // Periksa adWidthPixel, dengan nilai default ke lebar layar.
        val adWidthPixel = if (adWidth == 0f) {
            outMetrics.widthPixels.toFloat()
        } else adWidth

        val adWidth2 = (adWidthPixel / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth2)
    }

    /**
     * The listener's load callbacks toggle the container and adVisible, and adVisible decides
     * whether the layout listener and showAd call this again.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        adView?.setAdListener(object : AdListener() {
            // A click is added and saved first; if the stored day is not today, the count is then
            // reset to 0 and the new day is saved, so that click is dropped. Example: adCount 5 on
            // the stored day becomes 6, which is above adLimit.
            override fun onAdClicked() {
                // Hitung iklan per hari; penghitung diulang saat tanggal berganti
                val currentDate = dateFormat.format(Date())
                adCount++
                session.clickCount = adCount
                if (this@Reguler_verb.currentDate == currentDate) {
                    // Only once more than adLimit (5) events have been counted on the same day is
                    // adView.destroy() called here.
                    if (adCount > adLimit && adView != null) {
                        adView!!.destroy()
                    }
                } else {
                    adCount = 0
                    this@Reguler_verb.currentDate = currentDate
                    session.clickCount = adCount
                    session.date = this@Reguler_verb.currentDate
                }
                super.onAdClicked()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adContainer.visibility = View.VISIBLE
                adVisible = true
            }

            override fun onAdClosed() {

            }

            override fun onAdOpened() {
                super.onAdOpened()

            }

            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                adContainer.visibility = View.GONE
                adVisible = false

            }

        })
    }

    /**
     * Creates the AdView in code inside adContainer and gives it a size before any layout has run.
     */
    fun initAds() {
        adUnitId = getString(R.string.banner_main)

        // Inisialisasi SDK iklan
        MobileAds.initialize(this) {}
        adView = AdView(this)
        adContainer.addView(adView)
        adView?.setAdUnitId(adUnitId)
        adView?.setAdSize(getAdSize())

        adContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

            // Global layout can fire many times; after a successful load adVisible stops new
            // requests, and after a failure each pass requests again.
            override fun onGlobalLayout() {
                if (!adVisible) {
                    loadAd()
                }
            }
        })
    }

    /**
     * Runs from onResume and applies the same daily rule as onAdClicked without counting a click.
     * On the same day, a count above adLimit destroys the view and any other count resumes it; on
     * a new day the counter is reset, both values are saved and the view resumes.
     */
    fun showAd() {
        if (!adVisible) {
            loadAd()
        }
        val currentDate = dateFormat.format(Date())
        if (this@Reguler_verb.currentDate == currentDate) {
            if (adCount > adLimit && adView != null) {
                adView!!.destroy()
            } else adView?.resume()
        } else {
            adCount = 0
            this@Reguler_verb.currentDate = currentDate
            session.clickCount = adCount
            session.date = this@Reguler_verb.currentDate
            adView?.resume()
        }
    }

    /**
     * For input such as "walk", this builds v1 LIKE 'walk%' OR v2 LIKE '%walk%' OR v3 LIKE
     * '%walk%', sorted by v1 ignoring case. The word is trimmed of spaces and control characters,
     * and single quotes are doubled so they stay inside the SQL string literal. Empty input passes
     * null, and loadEntries then builds its default query.
     */
    fun search(edittext: EditText) {
        val word = edittext.text.toString()
        if (word != "") {
            try {
                var query: String? = null
                query =
                    "select * from " + tableName + " where (v1 LIKE '" + word.toString().trim { it <= ' ' }.replace("'", "''") + "%'"
                query += " OR v2 LIKE '%" + word.toString().trim { it <= ' ' }.replace("'", "''") + "%'"
                query += " OR v3 LIKE '%" + word.toString().trim { it <= ' ' }.replace("'", "''") + "%'"
                query += " )"
                query += " ORDER BY v1 COLLATE NOCASE asc"
                loadEntries(query)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } else loadEntries(null)

    }

    /**
     * Runs the given query, or builds one from the current search text when it is null. Each row's
     * v1, v2, v3 and arti are copied into four arrays sized by the cursor's row count, so index i
     * is the same verb in all four.
     */
    fun loadEntries(query: String?) {
        var query = query

        try {
            val word = searchInput.text.toString()

            if (query == null) {
                // WHERE 1 lets either branch append its condition with "and".
                query = "SELECT * FROM " + tableName + " WHERE 1"

                if (word == "") {
                    query += " and v1 = '" + word.trim { it <= ' ' }.replace("'", "''") + "' "
                    query += " ORDER BY v1 COLLATE NOCASE asc"
                } else {
                    // Same filter that search builds, used when a null query arrives while the box
                    // has text.
                    query += " and (v1 LIKE '" + word.trim { it <= ' ' }.replace("'", "''") + "%' OR v2 LIKE '%" + word.trim { it <= ' ' }.replace("'", "''") + "%' OR v3 LIKE '%" + word.trim { it <= ' ' }.replace("'", "''") + "%'  )"
                    query += " ORDER BY v1 COLLATE NOCASE asc"
                }
            }

            var dataV1: Array<String?>
            var dataV2: Array<String?>
            var dataV3: Array<String?>
            var dataArti: Array<String?>

            cursor = database!!.rawQuery(query, null)
            dataV1 = arrayOfNulls(cursor.count)
            dataV2 = arrayOfNulls(cursor.count)
            dataV3 = arrayOfNulls(cursor.count)
            dataArti = arrayOfNulls(cursor.count)
            var index = 0
            while (cursor.moveToNext()) {
                dataV1[index] = cursor.getString(cursor.getColumnIndex("v1")).replace("'", "'")
                dataV2[index] = cursor.getString(cursor.getColumnIndex("v2")).replace("'", "'")
                dataV3[index] = cursor.getString(cursor.getColumnIndex("v3")).replace("'", "'")
                dataArti[index] = cursor.getString(cursor.getColumnIndex("arti")).replace("'", "'").trim { it <= ' ' }
                index++
            }
            // A new adapter is created on every load and replaces the list's previous one.
            adapter = RegularVerbAdapter(
                this@Reguler_verb,
                dataV1,
                dataV2,
                dataV3,
                dataArti
            )
            adapter.notifyDataSetChanged()
            listView.adapter = adapter
            listView.isTextFilterEnabled = true
            // An empty box with no rows hides the column header and leaves the count out of the
            // title; any other case shows the header and the row count, e.g. 12 matches give
            // "Regular Verb (12)".
            if (dataV1.isEmpty() && word.isEmpty()) {
                actionBar?.setTitle("Regular Verb")
                headerLayout.visibility = View.GONE
            } else {
                headerLayout.visibility = View.VISIBLE
                actionBar?.setTitle("Regular Verb (" + dataV1.size + ")")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closes the cursor whether the load succeeded or threw.
            cursor.close()
        }

    }

    /**
     * The action bar's up arrow closes this screen; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen checks the daily click limit again through showAd.
        showAd()
    }

    override fun onPause() {
        // The ad is paused before super.onPause, while the view is still active.
        if (adView != null) {
            adView!!.pause()
        }

        super.onPause()
    }

    /**
     * Frees the ad and closes the database opened in onCreate.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        database?.close()
        super.onDestroy()
    }
}
