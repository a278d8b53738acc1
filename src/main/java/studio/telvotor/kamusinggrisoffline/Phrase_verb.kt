/*
 * Shows a searchable list of phrasal verbs and their meanings, read from a local SQLite database,
 * with a banner ad under it. Every edit of the search box goes to runSearch, which builds a prefix
 * LIKE query on the phrase and arti columns and hands it to loadPhrases. loadPhrases copies each
 * row into two arrays and binds a new RegularWordAdapter to the list. setupAds creates the AdView,
 * and layout passes keep calling loadAd until an ad loads. A daily click count, stored in
 * AdPreferences under a yyyyMMdd date, destroys the ad once it goes over maxAdClick, both on click
 * and in refreshAd from onResume.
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
import android.widget.ListView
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

class Phrase_verb : AppCompatActivity() {

    lateinit var cursor : Cursor
    private var db :SQLiteDatabase? = null
    private var dbHelper :DatabaseHelper? = null
    lateinit var et_search :EditText
    lateinit var lv :ListView
    lateinit var adapter :RegularWordAdapter
    internal lateinit var header :View
    lateinit var bClear :ImageButton

    private lateinit var adContainer: FrameLayout
    private var adView: AdView? = null
    var isAdVisible: Boolean = false
    /**
     * These two mirror the values stored in prefs and are written back whenever they change.
     */
    var currentDate: String = ""
    var clickCount: Int = 0
    /**
     * With a limit of 5, the sixth click on the same day destroys the ad.
     */
    val maxAdClick: Int = 5
    /**
     * The yyyyMMdd strings are equal exactly when two moments fall on the same local calendar day,
     * so a plain string comparison detects a day change.
     */
    val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    lateinit var prefs: AdPreferences
    private var bannerAdUniqueId: String = ""
    private var actionBar: ActionBar? = null



    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar = supportActionBar
        setContentView(R.layout.phrase_verbs)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)


        dbHelper =DatabaseHelper(this, DatabaseConstants.getDatabaseName(), DatabaseConstants.getDatabaseVersion())
        db = dbHelper?.openDatabase()
        prefs = AdPreferences(applicationContext)
        // The !! throws if AdPreferences returns null for either stored value.
        clickCount = prefs.getClickCount()!!
        currentDate = prefs.getDate()!!
        adContainer = findViewById(R.id.ad_view_container)

        lv = findViewById(R.id.lv) as android.widget.ListView
        et_search = findViewById(R.id.et_search) as android.widget.EditText
        header = layoutInflater.inflate(R.layout.header_phrase, null)
        // The header is not selectable and takes list position 0, so row positions are shifted by
        // one. It is added before the first setAdapter call in loadPhrases.
        lv.addHeaderView(header, null, false)

        bClear = findViewById(R.id.bclear) as android.widget.ImageButton
        bClear.setOnClickListener(View.OnClickListener {
            et_search.setText("")
            loadPhrases(null)
        })

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(arg0: Editable) {
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int,
                                           arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int,
                                       arg2: Int, arg3: Int) {

                // Requeries on every keystroke. The clear button is shown only while the box holds
                // text.
                runSearch(et_search)
                if( !et_search.getText().toString().equals("")) bClear.setVisibility(View.VISIBLE) else bClear.setVisibility(View.GONE)
            }
        })

        // At creation the box is empty, so this loads the whole table.
        loadPhrases(null)
        setupAds()
    }


    /**
     * Converts the container width from pixels to dp. If the container has not been measured yet
     * (width 0), the screen width is used instead. For example, 1080 px at density 2.625 gives 411
     * dp.
     */
    private fun computeAdSize(): AdSize {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val density = displayMetrics.density
        var adWidthPixels = adContainer.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = displayMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    fun setupAds() {
        bannerAdUniqueId = getString(R.string.banner_main)
        MobileAds.initialize(this, InitListener)

        adView = AdView(this)
        adContainer.addView(adView)
        adView?.adUnitId = bannerAdUniqueId
        adView?.adSize = computeAdSize()

        // The listener is never removed, so each layout pass issues another load request until
        // onAdLoaded sets isAdVisible.
        adContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isAdVisible) loadAd()
            }
        })
    }
    /**
     * A new listener replaces the previous one on every call. It is attached just after the
     * request is sent.
     */
    private fun loadAd() {

        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
        adView?.setAdListener(object : AdListener() {
            override fun onAdClosed() {
            }

            // On failure the container is hidden and isAdVisible stays false, so the next onResume
            // tries again.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                adContainer.visibility = View.GONE
                isAdVisible = false
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adContainer.visibility = View.VISIBLE
                isAdVisible = true
            }

            // The click is counted and saved before the date check. On the same day, a count of 5
            // becomes 6, which is over the limit, and the ad is destroyed. On a new day the count
            // restarts at 0, and this click is not counted.
            override fun onAdClicked() {
                val newDate = format.format(Date())
                clickCount++
                prefs.setClickCount(clickCount)

                if (currentDate == newDate) {
                    if (clickCount > maxAdClick) {
                        adView?.destroy()
                    }
                } else {
                    clickCount = 0
                    currentDate = newDate
                    prefs.setClickCount(clickCount)
                    prefs.setDate(currentDate)
                }

                super.onAdClicked()
            }
        })
    }
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        refreshAd()
    }

    override fun onDestroy() {
        adView?.destroy()
        db?.close()
        super.onDestroy()
    }

    /**
     * Runs the same daily limit check as onAdClicked, then resumes or destroys the ad. A new day
     * resets the stored count and date first.
     */
    fun refreshAd() {
        if (!isAdVisible) loadAd()
        val newDate = format.format(Date())

        if (currentDate == newDate) {
            // The local copy allows a smart cast. It returns early when no AdView exists, although
            // loadAd has already been called by then.
            val adView = adView ?: return
            if (clickCount > maxAdClick) {
                adView.destroy()
            } else {
                adView.resume()
            }
        } else {
            clickCount = 0
            currentDate = newDate
            prefs.setClickCount(clickCount)
            prefs.setDate(currentDate)
            adView?.resume()
        }
    }

    private object InitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            // No-op
        }
    }

    /**
     * The up arrow closes the screen the same way back does.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {


            android.R.id.home -> {

                finish()
                return true
            }


            else -> return super.onOptionsItemSelected(item)
        }


    }

    fun runSearch(inputsearch : EditText){
        var contain= inputsearch.getText().toString();


        // The emptiness check runs on the untrimmed text, so input made only of spaces becomes
        // LIKE '%' and matches every row.
        if (contain != "")
        {


            try {

                // single quotes are doubled so the input stays inside the SQL string literal
                loadPhrases("select * from "+ DatabaseConstants.getPhraseVerbsTable() +" where (phrase LIKE "
                        + "'" + contain.trim({ it <= ' ' }).replace("'", "''") + "%' OR " + "arti LIKE '" + contain.trim({ it <= ' ' }).replace("'", "''") + "%' " + ")" +" ORDER BY phrase COLLATE NOCASE asc")


            } catch (ex: Exception) {
                ex.printStackTrace()
            }


        }
        else{
            loadPhrases(null)
        }

    }

    /**
     * With sql null, the query is rebuilt from the current search text. Otherwise the given SQL
     * runs as it is.
     */
    fun loadPhrases(sql:String?){
        try {

            var query: String? = null

            if (sql == null) {
                val contain = et_search.text.toString()

                // The always-true WHERE 1 lets the optional filter be appended with a plain "and".
                // For example, text "go" gives WHERE 1 and (phrase LIKE 'go%' OR arti LIKE 'go%').
                query = "SELECT * FROM " + DatabaseConstants.getPhraseVerbsTable() + " WHERE " + 1
                if (contain != "") {
                    query += " and (phrase LIKE " + "'" + contain.trim({ it <= ' ' }).replace("'", "''") + "%' " + " OR arti LIKE '" + contain.trim({ it <= ' ' }).replace("'", "''") + "%' )"

                }
                query += " ORDER BY phrase COLLATE NOCASE asc"

            } else {
                query = sql
            }



            cursor = db!!.run { rawQuery(query, null) }

            // Both arrays are sized from the row count, so index i lines up with the i-th row.
            val phrases = arrayOfNulls<String>(cursor.getCount())
            val meanings = arrayOfNulls<String>(cursor.getCount())
            var i = 0
            while (cursor.moveToNext()) {

                phrases[i] = cursor.getString(cursor.getColumnIndex("phrase")).replace("'", "'")
                // Surrounding whitespace is trimmed from the meaning.
                meanings[i] = cursor.getString(cursor.getColumnIndex("arti")).replace("'", "'").trim({ it <= ' ' })

                i++

            }

            // A fresh adapter is built on every load instead of updating the old one.
            adapter = RegularWordAdapter(this, phrases, meanings)

            (adapter as RegularWordAdapter).notifyDataSetChanged()

            lv.setAdapter(adapter as RegularWordAdapter)
            lv.setTextFilterEnabled(true)
        } catch (ex: Exception) {
            // On an error the list keeps whatever adapter it had before.
            ex.printStackTrace()
        } finally {

            // The cursor can be closed here because every row has already been copied into
            // phrases and meanings. The adapter keeps only those arrays.
            cursor.close()
        }

    }

}
