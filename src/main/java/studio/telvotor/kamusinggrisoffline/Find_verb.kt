/*
 * A screen that searches verbs in a local SQLite database as the user types and lists the matches
 * with the typed text highlighted, with an adaptive banner ad under a daily click limit. onCreate
 * opens the database, reads the stored click count and day from AdPreferences, wires up the search
 * field and clear button, then calls setupAds. Each text change goes through buildSearchQuery into
 * loadVerbs, which runs the query, fills five parallel arrays and hands them to
 * IrregularVerbAdapter. adCount and currentDate are shared by the ad click handler and showAd,
 * which onResume calls, and both reset the count when the formatted day changes.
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

class Find_verb : AppCompatActivity() {

    /**
     * Reassigned by every loadVerbs call and closed in that call's finally block.
     */
    lateinit var cursor: Cursor
    lateinit var adapter: IrregularVerbAdapter
    lateinit var searchField: EditText
    lateinit var clearButton: ImageButton
    lateinit var listView: ListView
    private var database: SQLiteDatabase? = null
    private var dbHelper: DatabaseHelper? = null
    lateinit var headerLayout: LinearLayout
    private var actionBar: ActionBar? = null


    private lateinit var adViewContainer: FrameLayout
    private var adView: AdView? = null
    lateinit var session: AdPreferences
    /**
     * Restored from session in onCreate. Once it passes adLimit on the same day, the banner is
     * destroyed.
     */
    var adCount: Int = 0
    var adLimit: Int = 5
    /**
     * Holds a dateFormat string, so equal strings mean the same local day.
     */
    var currentDate = ""
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    private var bannerId: String = ""
    /**
     * Set only by the load callbacks in loadAd, and read to decide whether loading is tried again.
     */
    var isAdVisible = false

    /**
     * Converts the container width from pixels to dp for the adaptive size. If the container is
     * not laid out yet, its width is 0 and the screen width is used instead. For example, 1080 px
     * at density 2.75 gives 392 dp after truncation.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The listener is attached right after the request is sent, and its callbacks show or hide the
     * container to match the load result.
     */
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        adView?.setAdListener(object : AdListener() {

            override fun onAdFailedToLoad(p0: Int) {
                super.onAdFailedToLoad(p0)
                adViewContainer.visibility = View.GONE
                isAdVisible = false
            }

            override fun onAdClosed() {
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adViewContainer.visibility = View.VISIBLE
                isAdVisible = true
            }

            // The click is counted and saved before the day is checked. With adLimit 5, the sixth
            // click on the same day makes adCount 6, and the banner is destroyed. A click on a new
            // day leaves the count at 0, not 1.
            override fun onAdClicked() {
                val date = dateFormat.format(Date()) // date now (our local date)


                // count + 1
                adCount++
                session.clickCount = adCount

                if (currentDate == date) {
                    if (adCount > adLimit) {
                        adView?.destroy()
                    }

                } else {
                    // new day: reset the counter
                    adCount = 0
                    currentDate = date

                    session.clickCount = adCount
                    session.date = currentDate
                }
                super.onAdClicked()
            }

        })
    }

    /**
     * Needs adViewContainer to be assigned first, which onCreate does before calling this.
     */
    fun setupAds() {
        bannerId = getString(R.string.banner_main)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, EmptyInitListener)

        // Create an ad
        adView = AdView(this)
        // Add the AdView to the view hierarchy.
        adViewContainer.addView(adView)
        // Set adView properties.
        adView?.adUnitId = bannerId
        // Runs before the first layout pass, so computeAdSize usually falls back to the screen
        // width here.
        adView?.adSize = computeAdSize()

        // Trigger to load ad
        adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // This listener is never removed and fires on every layout pass, so loadAd is
                // retried until onAdLoaded() sets isAdVisible to true.
                if (!isAdVisible) {
                    loadAd()
                }
            }
        })
    }

    /**
     * Runs on every resume. Past the daily limit the banner is destroyed instead of resumed, and
     * on a new day the count and date are reset and saved.
     */
    fun showAd() {
        if (!isAdVisible) {
            loadAd()
        }

        val date = dateFormat.format(Date())

        if (currentDate == date) {
            // past the daily limit the banner is not resumed
            if (adCount > adLimit) {
                adView?.destroy()
            } else {
                adView?.resume()
            }

        } else {
            // new day: reset the counter
            adCount = 0
            currentDate = date

            session.clickCount = adCount
            session.date = currentDate

            adView?.resume()
        }
    }

    /**
     * Empty text passes null, so loadVerbs builds its own query. Otherwise the text is trimmed
     * before use.
     */
    fun buildSearchQuery(edittext: EditText) {
        var query: String? = null
        val stext = edittext.text.toString()
        if (stext != ""){
            try {
                // quotes are doubled so the input stays inside the SQL literals
                val stext = stext.trim().replace("'", "''")
                // Regular rows are tagged '1' and irregular rows '2' in jenis. The three verb
                // forms match by prefix and the meaning by substring, so typing "go" matches a v1
                // of "gone". UNION also drops rows that are identical in all five columns.
                query = " select * FROM (select v1,v2,v3,arti, '1' as jenis from ${DatabaseConstants.getRegularTable()} where (v1 LIKE '$stext%' OR v2 LIKE '$stext%' OR v3 LIKE '$stext%'  OR arti LIKE '%$stext%' )" +
                " UNION  select v1,v2,v3,arti, '2' as jenis from ${DatabaseConstants.getIrregularTable()} where (v1 LIKE '$stext%' OR v2 LIKE '$stext%'  OR v3 LIKE '$stext%'  OR arti LIKE '%$stext%' )) as verbs ORDER BY v1  COLLATE NOCASE asc"

                loadVerbs(query)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else{
            loadVerbs(query)
        }
    }

    /**
     * A null query is built from the current search field text. An empty field gives a
     * regular-table query limited to rows whose v1 equals the empty string.
     */
    fun loadVerbs(query: String?) {
        var query: String? = query
        try {
            val s = searchField.text.toString()
            if (query == null) {
                if (s == "") {
                    query = "SELECT * FROM ${DatabaseConstants.getRegularTable()} WHERE 1"
                    query = "$query and v1 = '${s.trim()}' "
                    query += " ORDER BY v1 asc"
                } else {
                    // quotes are doubled so the input stays inside the SQL literals
                    val ss = s.trim().replace("'", "''")
                    query = " select * FROM (" +
                            "select v1,v2,v3,arti, '1' as jenis from ${DatabaseConstants.getRegularTable()} where (v1 LIKE '$ss%' OR v2 LIKE '$ss%' OR v3 LIKE '$ss%'  OR arti LIKE '%$ss%' )" +
                            " UNION " +
                            " select v1,v2,v3,arti, '2' as jenis from ${DatabaseConstants.getIrregularTable()} where (v1 LIKE '$ss%' OR v2 LIKE '$ss%'  OR v3 LIKE '$ss%'  OR arti LIKE '%$ss%' )" +
                            ") as verbs " +
                            "ORDER BY v1 COLLATE NOCASE asc"

                }
            }

            // Needs database to have been opened in onCreate, or the non-null assertion throws,
            // and the catch block only prints the stack trace.
            cursor = database!!.rawQuery(query, null)

            // Sesuaikan dengan querynya
            val verbs1 = arrayOfNulls<String>(cursor.count)
            val verbs2 = arrayOfNulls<String>(cursor.count)
            val verbs3 = arrayOfNulls<String>(cursor.count)
            val meanings = arrayOfNulls<String>(cursor.count)
            val jenis = arrayOfNulls<String>(cursor.count)
            var i = 0

            val loc : Locale = Locale.getDefault()
            // Case variants of the untrimmed text, so for example "go" is also highlighted as "GO"
            // and "Go".
            val upper : String = s.toUpperCase(loc)// huruf kapital
            val capitalized : String = s.capitalize()// capital
            while (cursor.moveToNext()) {
                jenis[i] = cursor.getString(cursor.getColumnIndex("jenis"))
                val v1 = cursor.getString(cursor.getColumnIndex("v1")).replace("'", "'")
                val v2 = cursor.getString(cursor.getColumnIndex("v2")).replace("'", "'")
                val v3 = cursor.getString(cursor.getColumnIndex("v3")).replace("'", "'")
                val rawMeaning = cursor.getString(cursor.getColumnIndex("arti")).replace("'", "'")
                val arti = rawMeaning.trim()

                // Only the first occurrence of each variant is wrapped in the verb forms. Typing
                // "go" turns v1 "go" into "<font color='red'>go</font>".
                val v1x = v1.replaceFirst(s,"<font color='red'>$s</font>").replaceFirst(upper,"<font color='red'>$upper</font>").replaceFirst(capitalized,"<font color='red'>$capitalized</font>")
                val v2x = v2.replaceFirst(s,"<font color='red'>$s</font>").replaceFirst(upper,"<font color='red'>$upper</font>").replaceFirst(capitalized,"<font color='red'>$capitalized</font>")
                val v3x = v3.replaceFirst(s,"<font color='red'>$s</font>").replaceFirst(upper,"<font color='red'>$upper</font>").replaceFirst(capitalized,"<font color='red'>$capitalized</font>")
                // The meaning uses replace instead of replaceFirst, so every occurrence of each
                // variant is highlighted.
                val meaningx = arti.replace(s,"<font color='red'>$s</font>").replace(upper,"<font color='red'>$upper</font>").replace(capitalized,"<font color='red'>$capitalized</font>")
                verbs1[i] = v1x
                verbs2[i] = v2x
                verbs3[i] = v3x
                meanings[i] = meaningx
                ++i
            }

            // A new adapter is built on every search instead of updating the old one.
            adapter = IrregularVerbAdapter(this, verbs1, verbs2, verbs3, meanings, jenis)
            adapter.notifyDataSetChanged()
            listView.adapter = adapter
            listView.isTextFilterEnabled = true

            // The header is hidden only when there are no rows and the search is empty. A search
            // matching 3 rows shows the title "Find Verb (3)".
            if (verbs1.isEmpty() && s.isEmpty()) {
                actionBar?.setTitle("Find Verb")
                headerLayout!!.visibility = View.GONE
            } else {
                headerLayout!!.visibility = View.VISIBLE
                actionBar?.setTitle("Find Verb (" + verbs1.size + ")")
            }



        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor.close()
        }
    }

    internal fun setHeader(View: View) {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * supportActionBar must exist for the non-null assertions below. The database is opened before
     * the search listeners are attached, since they query it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBar = supportActionBar
        setContentView(R.layout.find_verbs)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)

        dbHelper = DatabaseHelper(this, DatabaseConstants.getDatabaseName(), DatabaseConstants.getDatabaseVersion())
        database = dbHelper?.openDatabase()

        session = AdPreferences(applicationContext)
        // Both stored values are asserted non-null, so AdPreferences must return defaults on first
        // launch.
        adCount = session.clickCount!!
        currentDate = session.date!!

        adViewContainer = findViewById(R.id.ad_view_container)
        headerLayout = findViewById<View>(R.id.ly_header) as LinearLayout
        listView = findViewById<View>(R.id.lv) as ListView
        searchField = findViewById<View>(R.id.et_search) as EditText
        clearButton = findViewById<View>(R.id.bclear) as ImageButton
        // Clearing the text also fires the text watcher, so the list is reloaded twice.
        clearButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                searchField.setText("")
                loadVerbs(null)
            }
        })

        searchField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Every keystroke runs a full database query and rebuilds the list.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                buildSearchQuery(searchField)
                clearButton.visibility = if (searchField.text.toString() == "") View.GONE else View.VISIBLE
            }
        })

        setupAds()
    }

    /**
     * Releases the banner and the database connection opened in onCreate.
     */
    override fun onDestroy() {
        adView?.destroy()
        database?.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        finish()
        return true
    }

    /**
     * Pairs with onResume, where showAd resumes or destroys the banner.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        showAd()
    }

}
