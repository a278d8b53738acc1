/*
 * Shows a table of sixteen English tense names, each with an italic coloured example form of "go",
 * and opens the Tenses screen with the tapped tense's number. Below the table, setupAds creates an
 * adaptive anchored banner, which is loaded from a layout listener and from refreshAd and is shown
 * or hidden by its ad listener. A per-day ad click count and its date are read from AdPreferences
 * in onCreate, kept in adCount and lastDate, and written back whenever they change. Once the count
 * passes maxAdCount on the same day, the banner is destroyed. onCreate must assign session and
 * adViewContainer before setupAds runs, and onResume calls refreshAd each time the screen comes to
 * the front.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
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

/**
 * The activity is its own View.OnClickListener, so all sixteen tense rows share the single onClick
 * handler below.
 */
class Tabel_tenses : AppCompatActivity(), View.OnClickListener {
    /**
     * The banner's parent view. Its width sizes the banner, and its visibility follows the load
     * result.
     */
    private lateinit var adViewContainer: FrameLayout
    private var adView: AdView? = null
    private var adUnitId = ""
    /**
     * Set true in onAdLoaded and false in onAdFailedToLoad. The layout listener and refreshAd only
     * call loadAd while this is false.
     */
    var adLoaded = false

    lateinit var tenseView1: TextView
     lateinit var tenseView2: TextView
    lateinit var tenseView3: TextView
     lateinit var tenseView4: TextView
    lateinit var tenseView5: TextView
     lateinit var tenseView6: TextView
    lateinit var tenseView7: TextView
     lateinit var tenseView8: TextView
    lateinit var tenseView9: TextView
     lateinit var tenseView10: TextView
    lateinit var tenseView11: TextView
     lateinit var tenseView12: TextView
    lateinit var tenseView13: TextView
     lateinit var tenseView14: TextView
    lateinit var tenseView15: TextView
     lateinit var tenseView16: TextView

    /**
     * The initialization result is ignored; loading is started by the layout listener and does not
     * wait for this callback.
     */
    private val AdInitListener = object: OnInitializationCompleteListener {
        override fun onInitializationComplete(p0: InitializationStatus) {

        }
    }

    /**
     * Clicks allowed per day. The test is strictly greater than, so with 5 stored the click that
     * makes it 6 destroys the banner.
     */
    val maxAdCount = 5
    /**
     * Persists clickCount and date across launches. It is assigned in onCreate before setupAds or
     * refreshAd can read it.
     */
    lateinit var session: AdPreferences

    /**
     * Converts the container width from pixels to dp for the adaptive size. For example, 1080 px
     * at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adViewContainer.width.toFloat()


        // The width is 0 until the container has been measured, as when setupAds runs from
        // onCreate before the first layout pass, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    /**
     * Does nothing while adView is null. Otherwise it issues a request and attaches the listener
     * that tracks clicks and the load result.
     */
    private fun loadAd() {
        adView?.let { view ->
            val adRequest = AdRequest.Builder().build()
            view.loadAd(adRequest)

            view.adListener = object : AdListener() {
                override fun onAdClicked() {
                    // The yyyyMMdd form makes equal strings mean the same calendar day, for
                    // example "20240101" against a stored "20231231" counts as a new day.
                    val currentDate = dateFormat.format(Date())

                    // Daily counter; the banner is dropped once it exceeds maxAdCount
                    // The count is bumped and persisted before the date check, so on a new day
                    // this increment is discarded by the reset below.
                    adCount++
                    session.clickCount = adCount

                    // Same day: with adCount 5 before the click, it becomes 6, which is greater
                    // than 5, so the banner is destroyed.
                    if (lastDate == currentDate) {
                        if (adCount > maxAdCount) {
                            adView?.destroy()
                        }
                    } else {
                        // Both fields are written back, so the next onCreate starts the new day
                        // from 0 with today's date.
                        adCount = 0
                        lastDate = currentDate
                        session.clickCount = adCount
                        session.date = lastDate
                    }

                    super.onAdClicked()
                }


                override fun onAdOpened() {
                    super.onAdOpened()
                }

                // Showing the container and setting adLoaded stops the layout listener and
                // refreshAd from requesting again.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adViewContainer.visibility = View.VISIBLE
                    adLoaded =  true
                }

                // The container is hidden and adLoaded is cleared, so the next layout pass or
                // refreshAd issues a new request.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                        adViewContainer.visibility = View.GONE

                    adLoaded = false
                }
                override fun onAdClosed() {

                }
            }
        }
    }

    /**
     * These mirror session.clickCount and session.date. They are replaced from the session in
     * onCreate before any ad code reads them.
     */
    var adCount = 0
    var lastDate = ""
    /**
     * Uses the default locale and the device clock, so the day boundary follows the device's time
     * zone.
     */
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    /**
     * Initializes the SDK, adds a new AdView to the container, sets its unit id and size, then
     * registers a global layout listener. That listener is never removed, so every layout pass of
     * the container retries loadAd until adLoaded becomes true.
     */
    fun setupAds() {
        adUnitId = getString(R.string.banner_main)
        MobileAds.initialize(this, AdInitListener)

        adView = AdView(this)
        adViewContainer.addView(adView)

        adView?.apply {
           // The qualifier is needed because inside apply the plain name adUnitId would resolve to
           // the AdView's own property.
           adUnitId = this@Tabel_tenses.adUnitId
            // Called from onCreate, so the container is not laid out yet and computeAdSize falls
            // back to the screen width.
            adSize =  this@Tabel_tenses.computeAdSize()
            }

        adViewContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!adLoaded) {
                    loadAd()
                    }
                }
            })
        }

    /**
     * Called from onResume. It requests an ad if none has loaded, then applies the daily rule
     * without incrementing. On the same day with the count over maxAdCount, it destroys the banner
     * and returns before resume. On a new day, it resets the count to 0 and persists it.
     */
    fun refreshAd() {
        if (!adLoaded) {
            loadAd()
        }

        val currentDate = dateFormat.format(Date())
        if (lastDate == currentDate) {
            // When adView is null the let block is skipped and the over-limit check does not run.
            adView?.let { view ->
                if (adCount > maxAdCount) {
                    view.destroy()
                    return
                }
            }
        } else {
            adCount = 0
            lastDate = currentDate
            session.clickCount = adCount
            session.date = lastDate
        }

        // Pairs with the pause call in onPause.
        adView?.resume()
    }

    private var actionBar: ActionBar? = null


    /**
     * The theme must supply an action bar, otherwise the two !! calls throw a
     * NullPointerException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar = supportActionBar
        setContentView(R.layout.tabel_tenses)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setDisplayShowHomeEnabled(true)

        session = AdPreferences(applicationContext)
        // The !! throws if AdPreferences yields null. Both values must be loaded here, before
        // setupAds and the first refreshAd in onResume.
        adCount = session.clickCount!!
        lastDate = session.date!!
        adViewContainer = findViewById(R.id.ad_view_container)

        // Each tv_1 to tv_16 id must exist in tabel_tenses and be a TextView, or the cast throws.
        tenseView1= findViewById<View>(R.id.tv_1) as TextView
        tenseView2= findViewById<View>(R.id.tv_2) as TextView
        tenseView3= findViewById<View>(R.id.tv_3) as TextView
        tenseView4= findViewById<View>(R.id.tv_4) as TextView
        tenseView5= findViewById<View>(R.id.tv_5) as TextView
        tenseView6= findViewById<View>(R.id.tv_6) as TextView
        tenseView7= findViewById<View>(R.id.tv_7) as TextView
        tenseView8= findViewById<View>(R.id.tv_8) as TextView
        tenseView9= findViewById<View>(R.id.tv_9) as TextView
        tenseView10= findViewById<View>(R.id.tv_10) as TextView
        tenseView11= findViewById<View>(R.id.tv_11) as TextView
        tenseView12= findViewById<View>(R.id.tv_12) as TextView
        tenseView13= findViewById<View>(R.id.tv_13) as TextView
        tenseView14= findViewById<View>(R.id.tv_14) as TextView
        tenseView15= findViewById<View>(R.id.tv_15) as TextView
        tenseView16= findViewById<View>(R.id.tv_16) as TextView

        tenseView1?.setOnClickListener(this)
        tenseView2?.setOnClickListener(this)
        tenseView3?.setOnClickListener(this)
        tenseView4?.setOnClickListener(this)
        tenseView5?.setOnClickListener(this)
        tenseView6?.setOnClickListener(this)
        tenseView7?.setOnClickListener(this)
        tenseView8?.setOnClickListener(this)
        tenseView9?.setOnClickListener(this)
        tenseView10?.setOnClickListener(this)
        tenseView11?.setOnClickListener(this)
        tenseView12?.setOnClickListener(this)
        tenseView13?.setOnClickListener(this)
        tenseView14?.setOnClickListener(this)
        tenseView15?.setOnClickListener(this)
        tenseView16?.setOnClickListener(this)


        // From API 24 (N), fromHtml takes a mode flag; older versions use the one-argument form.
        // Both branches hold the same markup, so any text change has to be made in both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            tenseView1?.text = Html.fromHtml("Simple Present<br> <i><font color='#017B89'>go(es)</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView2?.text = Html.fromHtml("Present Continuous<br><i><font color='#017B89'>am/is/are going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView3?.text = Html.fromHtml("Present Perfect<br> <i><font color='#017B89'>have/has gone</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView4?.text = Html.fromHtml("Present Perfect Continuous<br> <i><font color='#017B89'>have/has been going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView5?.text = Html.fromHtml("Simple Past<br> <i><font color='#017B89'>went</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView6?.text = Html.fromHtml("Past Continuous<br> <i><font color='#017B89'>was/were going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView7?.text = Html.fromHtml("Past Perfect<br> <i><font color='#017B89'>had gone</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView8?.text = Html.fromHtml("Past Perfect Continuous<br> <i><font color='#017B89'>had been going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView9?.text = Html.fromHtml("Simple Future<br> <i><font color='#017B89'>will go</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView10?.text = Html.fromHtml("Future Continuous<br> <i><font color='#017B89'>will be going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView11?.text = Html.fromHtml("Future Perfect<br> <i><font color='#017B89'>will have gone</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView12?.text = Html.fromHtml("Future Perfect Continuous<br> <i><font color='#017B89'>will have been going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView13?.text = Html.fromHtml("Simple Future Past<br> <i><font color='#017B89'>would go</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView14?.text = Html.fromHtml("Future Past Continuous<br> <i><font color='#017B89'>would be going</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView15?.text = Html.fromHtml("Future Past Perfect<br> <i><font color='#017B89'>would have gone</font></i>", Html.FROM_HTML_MODE_LEGACY)
            tenseView16?.text = Html.fromHtml("Future Past Perfect Continuous<br> <i><font color='#017B89'>would have been going</font></i>", Html.FROM_HTML_MODE_LEGACY)
        } else {

            tenseView1?.text = Html.fromHtml("Simple Present<br> <i><font color='#017B89'>go(es)</font></i>")
            tenseView2?.text = Html.fromHtml("Present Continuous<br><i><font color='#017B89'>am/is/are going</font></i>")
            tenseView3?.text = Html.fromHtml("Present Perfect<br> <i><font color='#017B89'>have/has gone</font></i>")
            tenseView4?.text = Html.fromHtml("Present Perfect Continuous<br> <i><font color='#017B89'>have/has been going</font></i>")
            tenseView5?.text = Html.fromHtml("Simple Past<br> <i><font color='#017B89'>went</font></i>")
            tenseView6?.text = Html.fromHtml("Past Continuous<br> <i><font color='#017B89'>was/were going</font></i>")
            tenseView7?.text = Html.fromHtml("Past Perfect<br> <i><font color='#017B89'>had gone</font></i>")
            tenseView8?.text = Html.fromHtml("Past Perfect Continuous<br> <i><font color='#017B89'>had been going</font></i>")
            tenseView9?.text = Html.fromHtml("Simple Future<br> <i><font color='#017B89'>will go</font></i>")
            tenseView10?.text = Html.fromHtml("Future Continuous<br> <i><font color='#017B89'>will be going</font></i>")
            tenseView11?.text = Html.fromHtml("Future Perfect<br> <i><font color='#017B89'>will have gone</font></i>")
            tenseView12?.text = Html.fromHtml("Future Perfect Continuous<br> <i><font color='#017B89'>will have been going</font></i>")
            tenseView13?.text = Html.fromHtml("Simple Future Past<br> <i><font color='#017B89'>would go</font></i>")
            tenseView14?.text = Html.fromHtml("Future Past Continuous<br> <i><font color='#017B89'>would be going</font></i>")
            tenseView15?.text = Html.fromHtml("Future Past Perfect<br> <i><font color='#017B89'>would have gone</font></i>")
            tenseView16?.text = Html.fromHtml("Future Past Perfect Continuous<br> <i><font color='#017B89'>would have been going</font></i>")
        }
        // Runs last because it needs adViewContainer and session to be assigned already.
        setupAds()

    }


    /**
     * Maps the tapped row id to the string "1" to "16" under the key "id_tenses"; Tenses receives
     * a String, not an Int. Any other view id returns without starting an activity.
     */
    override fun onClick(v: View) {
        val intent = Intent(this@Tabel_tenses, Tenses::class.java)
        when (v.id) {
            R.id.tv_1 -> intent.putExtra("id_tenses", "1")
            R.id.tv_2 -> intent.putExtra("id_tenses", "2")
            R.id.tv_3 -> intent.putExtra("id_tenses", "3")
            R.id.tv_4 -> intent.putExtra("id_tenses", "4")
            R.id.tv_5 -> intent.putExtra("id_tenses", "5")
            R.id.tv_6 -> intent.putExtra("id_tenses", "6")
            R.id.tv_7 -> intent.putExtra("id_tenses", "7")
            R.id.tv_8 -> intent.putExtra("id_tenses", "8")
            R.id.tv_9 -> intent.putExtra("id_tenses", "9")
            R.id.tv_10 -> intent.putExtra("id_tenses", "10")
            R.id.tv_11 -> intent.putExtra("id_tenses", "11")
            R.id.tv_12 -> intent.putExtra("id_tenses", "12")
            R.id.tv_13 -> intent.putExtra("id_tenses", "13")
            R.id.tv_14 -> intent.putExtra("id_tenses", "14")
            R.id.tv_15 -> intent.putExtra("id_tenses", "15")
            R.id.tv_16 -> intent.putExtra("id_tenses", "16")
            else -> return
        }
        startActivity(intent)
    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * The up arrow enabled in onCreate finishes this activity and returns to whatever screen is
     * below it. All other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onResume() {
        super.onResume()

        refreshAd()
       }
    /**
     * Pauses the banner before the superclass call; onDestroy below releases it.
     */
    public override fun onPause() {
        adView?.pause()
        super.onPause()
    }
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

}
