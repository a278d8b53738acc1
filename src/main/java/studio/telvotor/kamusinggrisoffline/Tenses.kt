/*
 * Shows one English tense, chosen by the "id_tenses" extra, as a list filled from a database row,
 * with an adaptive AdMob banner below it. onCreate opens the database, restores the click count
 * and date from AdPreferences, and binds the views. It then calls queryTenses, which builds the
 * SQL and hands it to runQuery to fill a TenseAdapter and title the action bar, and finally calls
 * setupAds. The ad listener and refreshAd share adVisible, adCount and currentDate and copy
 * changes into the session. onResume and onPause resume and pause the banner, and onDestroy frees
 * it and closes the database.
 */
package studio.telvotor.kamusinggrisoffline

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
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

class Tenses : AppCompatActivity() {

    private var actionBar: ActionBar? = null
    /**
     * Read once in onCreate and used both in the SQL filter and as the numeric prefix of the
     * action bar title.
     */
    private var tenseId: String? = null
    lateinit var cursor: Cursor
    private var database: SQLiteDatabase? = null
    private var dbHelper: DatabaseHelper? = null
    lateinit var listView: ListView
    lateinit var adapter: TenseAdapter

    // ==========================================
    // VARIABEL IKLAN ADMOB (AdMob Variables)
    // ==========================================
    lateinit var session: AdPreferences
    /**
     * Set only by the listener callbacks, and it decides whether setupAds' layout listener and
     * refreshAd start another load.
     */
    var adVisible = false // Memantau apakah iklan sedang tayang
    private var adView: AdView? = null
    private lateinit var adContainer: FrameLayout

    // Variabel Limit Harian
    var adCount = 0
    /**
     * The check is adCount > adLimit, so the sixth counted click of a day is the one that removes
     * the banner.
     */
    val adLimit = 5
    /**
     * Holds a yyyyMMdd string; days are compared by plain string equality with today's formatted
     * date.
     */
    var currentDate = ""
    // Format tanggal harian (Tahun-Bulan-Tanggal) agar hitungan reset setiap ganti hari
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    // ID Unit Iklan, diambil dari R.string.banner_main
    private var adUnitId: String = ""


    // ==========================================
    // FUNGSI IKLAN ADMOB (AdMob Functions)
    // ==========================================

    // Menghitung ukuran iklan banner yang pas dengan lebar layar HP
    private fun createAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Before the first layout pass the container's width is still 0, so the screen width is
        // used instead.
        var adWidthPixels = adContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Converts pixels to dp, which the adaptive size call expects; for example, 1080 px at
        // density 2.625 gives 411.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    // Memuat dan menampilkan Iklan Banner
    private fun loadAd() {
        // Membuat permintaan iklan
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)

        // Listener untuk memantau status iklan
        adView?.setAdListener(object : AdListener() {

            override fun onAdFailedToLoad(error: Int) {
                super.onAdFailedToLoad(error)
                adContainer.visibility = View.GONE
                adVisible = false
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adContainer.visibility = View.VISIBLE
                adVisible = true
            }

            // The count is raised before the date check, so on the first click of a new day the
            // increment is discarded and the count restarts at 0.
            override fun onAdClicked() {
                // Menghitung klik iklan harian
                val todayDate = dateFormat.format(Date())
                adCount++
                session.clickCount = adCount

                if (currentDate == todayDate) {
                    // Jika tanggal hari ini masih sama, cek apakah kuota sudah habis
                    if (adCount > adLimit) {
                        adView?.destroy()
                    }
                } else {
                    // Jika tanggal sudah ganti, reset hitungan ke 0
                    adCount = 0
                    currentDate = todayDate
                    session.clickCount = adCount
                    session.date = currentDate
                }

                super.onAdClicked()
            }

            override fun onAdClosed() {}

            override fun onAdOpened() {
                super.onAdOpened()
            }
        })
    }

    // Setup layout, konteks, dan inisialisasi iklan
    fun setupAds() {
        // The unit id must be set on the AdView before loadAd runs, which the layout listener
        // below guarantees by running only after this setup.
        adUnitId = getString(R.string.banner_main) // Mengambil ID Banner dari XML

        // Inisialisasi MobileAds SDK
        MobileAds.initialize(this, AdInitListener)

        adView = AdView(this)
        adContainer.addView(adView)
        adView?.adUnitId = adUnitId
        adView?.adSize = createAdSize()

        // Trick Listener: Memastikan iklan dimuat setelah layout selesai dirender oleh sistem
        adContainer.viewTreeObserver.addOnGlobalLayoutListener {
            if (!adVisible) {
                loadAd()
            }
        }
    }

    // Memperbarui iklan saat aplikasi pertama kali dibuka atau kembali aktif
    fun refreshAd() {
        if (!adVisible) {
            loadAd()
        }

        // Jika tanggal saat ini sama (masih hari yang sama)
        val todayDate = dateFormat.format(Date())
        // Same-day check mirrors onAdClicked: an over-limit count destroys the banner, and a new
        // day resets the count and date in both fields and the session.
        if (currentDate == todayDate) {
            // Jika kuota klik harian sudah habis, hapus iklan
            if (adView != null && adCount > adLimit) {
                adView!!.destroy()
            } else {
                // Jika kuota masih ada dan belum ganti hari, lanjutkan iklan
                adView?.resume()
            }
        } else {
            // Jika hari sudah ganti ke hari yang baru, reset hitungan dan lanjutkan iklan
            adCount = 0
            currentDate = todayDate
            session.clickCount = adCount
            session.date = currentDate
            adView?.resume()
        }
    }


    // ==========================================
    // FUNGSI DATABASE (Database Functions)
    // ==========================================

    fun queryTenses() {
        try {
            // sqlEscapeString wraps the id in quotes and escapes it; a null tenseId becomes the
            // text "null" and matches no row.
            var selectQuery = "select * from " + DatabaseConstants.getTensesTable() +
                    " where (_id = " + DatabaseUtils.sqlEscapeString(this.tenseId.toString()) + " )"
            selectQuery += " ORDER BY _id asc"
            runQuery(selectQuery)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun runQuery(query: String) {
        try {
            cursor = database!!.rawQuery(query, null)

            val t: Array<String?>
            val exp: Array<String?>
            val formuleP: Array<String?>
            val example: Array<String?>
            var i = 0

            // All four arrays are sized from the row count, and the loop fills them in step so
            // index i refers to the same row in each.
            t = arrayOfNulls(cursor.count)
            exp = arrayOfNulls(cursor.count)
            formuleP = arrayOfNulls(cursor.count)
            example = arrayOfNulls(cursor.count)

            while (cursor.moveToNext()) {
                t[i] = cursor.getString(cursor.getColumnIndex("t_tenses")).replace("'", "'")
                exp[i] = cursor.getString(cursor.getColumnIndex("t_explanation")).replace("'", "'")
                formuleP[i] = cursor.getString(cursor.getColumnIndex("t_formula")).replace("'", "'").trim { it <= ' ' }
                example[i] = cursor.getString(cursor.getColumnIndex("t_example")).replace("'", "'").trim { it <= ' ' }
                i++
            }

            // Uses the first row's tense name. With zero rows the arrays are empty, so t[0]
            // throws, the catch prints it, and the list gets no adapter.
            actionBar!!.setTitle(tenseId + ". " + t[0])

            adapter = TenseAdapter(this, t, exp, formuleP, example)
            adapter.notifyDataSetChanged()

            listView.adapter = adapter
            listView.isTextFilterEnabled = true

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closes the cursor on both success and failure; the adapter already holds copied
            // strings, not the cursor.
            cursor.close()
        }
    }

    // ==========================================
    // LIFECYCLE UTAMA (Main Lifecycle)
    // ==========================================

    override fun onBackPressed() {
        super.onBackPressed()
        // Ends the activity on back press as well as on the Up button handled in
        // onOptionsItemSelected.
        this@Tenses.finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The action bar is taken before setContentView and must be non-null, since runQuery and
        // the lines below assert it with !!.
        actionBar = supportActionBar
        setContentView(R.layout.tenses)

        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)

        val extras = this.intent.extras!!
        tenseId = extras.getString("id_tenses")

        dbHelper = DatabaseHelper(this, DatabaseConstants.getDatabaseName(), DatabaseConstants.getDatabaseVersion())
        database = dbHelper?.openDatabase()

        session = AdPreferences(applicationContext)
        // Stored click count and date must be present; the !! throws if AdPreferences returns
        // null.
        adCount = session.clickCount!!
        currentDate = session.date!!

        // Binding view iklan
        adContainer = findViewById(R.id.ad_view_container)
        listView = findViewById<View>(R.id.lv) as ListView

        queryTenses()
        setupAds()
    }

    override fun onDestroy() {
        // The banner is freed before the database is closed, and both calls are skipped if the
        // field is null.
        adView?.destroy()
        database?.close()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPause() {
        // Paired with refreshAd in onResume, which resumes the banner or destroys it if the daily
        // limit has passed.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        refreshAd()
    }

    // Object kecil untuk Listener Inisialisasi AdMob
    private object AdInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
    }
}
