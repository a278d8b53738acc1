/*
 * Shows a list of tenses read from a SQLite table, where each row opens the Tenses screen with
 * that row's id, and shows a banner ad under a daily click limit that is saved between visits.
 * onCreate opens the database, restores the click count and date from AdPreferences, binds the
 * views, fills the list and then sets up the ad, so the database and adContainer exist before
 * loadData and initAds read them. onResume calls showAd, onPause pauses the ad, and onDestroy
 * destroys the ad and then closes the database. The click counters live in adCount and lastAdDate
 * and are copied to session whenever they change.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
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

class Tenses_list : AppCompatActivity() {
    /**
     * Saved clickCount and date, read once in onCreate and written back when a click is counted or
     * a new day starts.
     */
    lateinit var session: AdPreferences

    /**
     * Set true in onAdLoaded and false in onAdFailedToLoad; while false, both the layout listener
     * and showAd request a new ad.
     */
    var isAdShowing = false

    private var adView: AdView? = null
    private lateinit var adContainer: FrameLayout

    var adCount = 0
    val adLimit = 5
    /**
     * Holds the day string from dateFormat; a different string from today's means a new day, which
     * resets adCount.
     */
    var lastAdDate = ""
    /**
     * The day-only pattern makes two timestamps from the same calendar day give equal strings, so
     * a plain string comparison is enough.
     */
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    private var adUnitId = ""

    private var actionBar: ActionBar? = null
    lateinit var ids:Array<String>
    lateinit var cursor: Cursor
    lateinit var tabelTenses:TextView
    private var database: SQLiteDatabase? = null
    private var dbHelper: DatabaseHelper? = null
    lateinit var listView:ListView
    lateinit var adapter: CategoryAdapter
    /**
     * Determine the adaptive ad size from the container width, or the screen width if the container has no width yet.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density

            val adWidthPixels = adContainer.width.toFloat()

            val adWidth = if (adWidthPixels == 0f) {
                outMetrics.widthPixels.toFloat()
            } else {
                adWidthPixels
            }

            // The pixel width is turned into dp, for example 1080 px at density 3.0 gives 360.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidth / density).toInt())
        }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        // The listener is attached after the load request and switches adContainer between GONE
        // and VISIBLE to match the load result.
        adView?.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                adContainer.visibility = View.GONE
                isAdShowing = false
            }
            override fun onAdClosed() {}
            override fun onAdLoaded() {
                super.onAdLoaded()
                adContainer.visibility = View.VISIBLE
                isAdShowing = true
            }
            override fun onAdOpened() {
                super.onAdOpened()
            }
            override fun onAdClicked() {
                // Clicks are counted per day; past the daily limit the ad is removed
                val formattedDate = dateFormat.format(Date())
                adCount++
                session.clickCount = adCount

                if (lastAdDate == formattedDate) {
                    // On the same day, clicks up to adLimit (5) change nothing; from the sixth
                    // click on, destroy() is called on adView.
                    if (adCount <= adLimit) {
                    } else {
                        if (adView != null) {
                            adView!!.destroy()
                        }
                    }
                } else {
                    // The click that finds a new day is counted and then reset, so the stored
                    // count for that day begins at 0.
                    adCount = 0
                    lastAdDate = formattedDate
                    session.clickCount = adCount
                    session.date = lastAdDate
                }
                super.onAdClicked()
            }

        })
    }

    /**
     * The AdView is added to adContainer before adSize is read, because the size depends on the
     * container's width.
     */
    fun initAds() {
        adUnitId = getString(R.string.banner_main)
        MobileAds.initialize(this, AdInitListener)
        adView = AdView(this)
        adContainer.addView(adView)

        adView?.adUnitId = adUnitId
        adView?.adSize = adSize
        // This runs on every layout pass of the container and retries loadAd as long as no ad is
        // showing.
        adContainer.viewTreeObserver.addOnGlobalLayoutListener {
            if (!isAdShowing) {
                loadAd()
            }
        }
    }

    /**
     * Runs from onResume: on the same day it destroys the ad once adCount is over adLimit and
     * otherwise resumes it; on a new day it resets the saved counters first.
     */
    fun showAd() {
        if (!isAdShowing) {
            loadAd()
        }
        val formattedDate = dateFormat.format(Date())
        if (lastAdDate == formattedDate) {
            if (adView == null) {
                return
            }
            if (adCount > adLimit) {
                adView!!.destroy()
            } else {
                adView!!.resume()
            }
        } else {
            adCount = 0
            lastAdDate = formattedDate
            session.clickCount = adCount
            session.date = lastAdDate
            adView?.resume()
        }
    }


    fun loadData(){
        try {
            var firstQuery = "select _id,t_category,t_tenses from " + DatabaseConstants.getTensesTable() + "  "
            // Rows are sorted by _id in ascending order, so ids, words and category line up in
            // table order.
            runQuery(firstQuery + " ORDER BY _id asc")
        }
        catch(e:Exception){
            e.printStackTrace()
        }
    }
    fun runQuery(query:String){
        try {

            cursor = database!!.rawQuery(query, null)
            // All three arrays are sized from cursor.count and filled in cursor order, so one
            // index refers to the same row in each.
            ids = Array(cursor.count) { "" }
            var words = Array(cursor.count) { "" }
            var category = Array(cursor.count) { "" }

            var row = 0
            while (cursor.moveToNext()) {
                ids[row] = cursor.getString(cursor.getColumnIndex("_id")).replace("'", "'")
                // The trim predicate drops leading and trailing characters at or below a space,
                // which covers control characters as well as blanks.
                category[row] = cursor.getString(cursor.getColumnIndex("t_category")).replace("'", "'").trim { it <= ' ' }
                words[row] = cursor.getString(cursor.getColumnIndex("t_tenses")).replace("'", "'").trim { it <= ' ' }
                row++
            }
            adapter = CategoryAdapter(this,  ids,words,category)
            adapter.notifyDataSetChanged()
            listView.adapter = adapter
            listView.isTextFilterEnabled = true
            // The row-id argument l is used as an index into ids, and the matching _id is passed
            // to Tenses under the key id_tenses.
            listView.setOnItemClickListener { adapterView, view, i, l ->  run {
                val intent = Intent(this, Tenses::class.java)
                intent.putExtra("id_tenses",ids[l.toInt()])
                startActivity(intent)
            } }
        }
        catch(e:Exception){
            e.printStackTrace()
        }
        finally {
            // The cursor is closed once the arrays are built; the adapter holds only the copied
            // strings.
            cursor.close()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar = this.supportActionBar
        setContentView(R.layout.tenses_list)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)
        val assetsName = DatabaseConstants.getDatabaseName()
        val latestDBVersion = DatabaseConstants.getDatabaseVersion()
        dbHelper = DatabaseHelper(this,assetsName,latestDBVersion)
        database = dbHelper?.openDatabase()
        session = AdPreferences(applicationContext)
        // The counters are restored before initAds, so the first ad callbacks compare against the
        // saved day and count.
        adCount = session.clickCount!!
        lastAdDate = session.date!!
        adContainer = findViewById(R.id.ad_view_container)
        listView = findViewById<View>(R.id.lv) as ListView
        tabelTenses = findViewById<View>(R.id.tv_tabel_tenses) as TextView
        tabelTenses.setOnClickListener {
            val intent = Intent(this, Tabel_tenses::class.java)
            startActivity(intent)
        }
        loadData()
        initAds()
    }

    override fun onDestroy() {
        // The ad is released before the database is closed and before the activity's own teardown.
        adView?.destroy()
        database?.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        showAd()
    }
}
