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
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Irreguler_verb : AppCompatActivity() {
  // membuat objek kelas RegularVerbAdapter
  lateinit var adapter: RegularVerbAdapter
  // membuat objek kelas EditText
  lateinit var searchBox: EditText
  // membuat objek kelas ListView
  lateinit var listView: ListView
  // membuat objek kelas ImageButton
  lateinit var clearButton: ImageButton
  // membuat objek kelas Cursor
  lateinit var cursor: Cursor

  lateinit var headerLayout: LinearLayout
  lateinit var session: AdPreferences
  private var adView: AdView? = null
  private lateinit var adContainer: FrameLayout
  var adCount = 0
  var adsfrequency = 5
  private var actionBar: ActionBar? = null
  private var dbHelper: studio.telvotor.kamusinggrisoffline.DatabaseHelper? = null
  private var database: SQLiteDatabase? = null
  private val tableName = DatabaseConstants.getIrregularTable()
  var adVisible = false
  var lastDate = ""
  var dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault()) // Specify the date format pattern
  private var adUnitId = ""

  private object NoOpInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus?) {
      // Do Nothing
    }
  }

  /**
   * builds ad sizes to display a banner on the screen using a given ad container view width
   *
   * @return AdSize - A size device to use when displaying a banner on screen takes the screen
   *   width of the device
   */
  private fun buildAdSize(): AdSize {
    // Determine the screen width (less decorations) to use for the ad width.
    val display = windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)
    val density = outMetrics.density
    // The container width is 0 until it has been laid out.
    val adWidthPixels = adContainer.width.toFloat()
    // If the ad hasn't been laid out, default to the full screen width
    val finalAdWidthPixels = if (adWidthPixels == 0f) outMetrics.widthPixels.toFloat() else adWidthPixels
    // The pixel width is converted to dp. For example, 1080 px at density 2.75 gives 392.
    val adWidth = (finalAdWidthPixels / density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
  }

  private fun loadAd() {
    val adRequest = AdRequest.Builder().build()
    adView?.loadAd(adRequest)
    // Set the ad listener
    adView?.setAdListener(
        object : AdListener() {
          override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            adContainer.visibility = View.GONE
            adVisible = false
          }

          override fun onAdOpened() {
            super.onAdOpened()
          }

          override fun onAdLoaded() {
            super.onAdLoaded()
            adContainer.visibility = View.VISIBLE
            adVisible = true
          }

          override fun onAdClosed() {
            // Nothing To do
          }

          // The counter is tied to the day as a yyyyMMdd string. On the same day, once adCount
          // passes adsfrequency (the sixth count with 5), adView.destroy() is called. On a new day the
          // count restarts at 0 and the date is stored.
          override fun onAdClicked() {
            val todays = dateFormat.format(Date())
            adCount += 1
            session.setClickCount(adCount)

            if (lastDate == todays) {
              if (adCount > adsfrequency) {
                adView?.destroy()
              }
            } else {
              adCount = 0
              lastDate = todays
              // Save the updated values to the session
              session.setClickCount(adCount)
              session.setDate(lastDate)
            }
            super.onAdClicked()
          }
        })
  }

  /** Initializes the banner ad in a banner view. */
  fun initAds() {
    adUnitId = getString(R.string.banner_main)

    // Initialize the Google Mobile Ads SDK.
    MobileAds.initialize(this, Irreguler_verb.NoOpInitListener)

    // Create a new ad view.
    adView =
        AdView(this).apply {
          adContainer.addView(this)
          // Inside apply, adUnitId means the AdView's property, so the activity's value must be
          // read through the qualified this.
          adUnitId = this@Irreguler_verb.adUnitId
          setAdSize(buildAdSize())
        }

    // Listen for a global layout event to load the ad once the ad container has been laid out.
    val viewTreeObserver = adContainer.viewTreeObserver
    // This fires on every layout pass. A load is only requested while no ad is showing, and
    // adVisible is switched by the listener's callbacks.
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            if (!adVisible) {
              loadAd()
            }
          }
        })
  }

  fun showAd() {
    if (!adVisible) {
      // If the ad is not visible, it needs to be loaded first before showing.
      loadAd()
    }
    // This uses the same day check and adsfrequency limit as the listener, so a resume on a new
    // day resets the stored count.
    val today = dateFormat.format(Date())
    if (lastDate == today) {
      if (adView != null) {
        if (adCount > adsfrequency) {
          adView?.destroy()
        } else {
          adView?.resume()
        }
      }

    } else {
      adCount = 0
      lastDate = today

      // Save the updated values to the session
      session.setClickCount(adCount)
      session.setDate(lastDate)
      if (adView != null) {
        adView?.resume()
      }
    }
  }

  // fungsi yang di pakai untuk melakukan pencarian kata
  fun applySearch(edittext: EditText) {
    val search: String = edittext.text.toString()
    if (search != "") {
      try {
        // The term is trimmed of leading and trailing spaces and control characters, and each
        // single quote is doubled so it stays inside the SQL literal ("don't" becomes "don''t").
        // v1 matches by prefix, while v2 and v3 match anywhere in the text.
        val word = "select * from $tableName where (v1 LIKE '" +
                search.trim { it <= ' ' }.replace("'", "''") + "%" +
                "' OR v2 LIKE " + "'%" + search.trim { it <= ' ' }.replace("'", "''") + "%'" +
                " OR v3 LIKE " + "'%" + search.trim { it <= ' ' }.replace("'", "''") + "%'" +
                " )" + " ORDER BY v1 COLLATE NOCASE asc"
        loadWords(word)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    } else {
      loadWords(null)
    }
  }

  fun loadWords(query: String?) {
      try {
      val searchKey=searchBox.text.toString()
      var word = query
      if (word == null) {
        // This is the default query used when no query string is passed, for example by the clear
        // button. "WHERE 1" lets each filter be appended with " and ".
        word = "SELECT * FROM $tableName WHERE 1"
        if (searchKey == "") {
          word += " and v1 = '" + searchKey.trim { it <= ' ' }.replace("'", "''") + "' "
          word += " ORDER BY v1 COLLATE NOCASE asc"
        } else {
          word += " and (v1 LIKE " +
                  "'" + searchKey.trim { it <= ' ' }.replace("'", "''") + "%'" +
                  " OR v2 LIKE " + "'" + "%" + searchKey.trim { it <= ' ' }.replace("'", "''") + "%' " +
                  " OR v3 LIKE " + "'" + "%" + searchKey.trim { it <= ' ' }.replace("'", "''") + "%' )"
          word += " ORDER BY v1 COLLATE NOCASE asc"
        }
      }
      cursor = database!!.run { rawQuery(word, null) }
      // Load the array with the database contents
      val verbs2 = arrayOfNulls<String>(cursor.count)
      val meanings = arrayOfNulls<String>(cursor.count)
      val verbs3 = arrayOfNulls<String>(cursor.count)
      val verbs1 = arrayOfNulls<String>(cursor.count)
      var index = 0

      while (cursor.moveToNext()) {
        val v1=cursor.getString(cursor.getColumnIndex("v1"))
        val v2=cursor.getString(cursor.getColumnIndex("v2"))
        val v3= cursor.getString(cursor.getColumnIndex("v3"))
        val arti=cursor.getString(cursor.getColumnIndex("arti"))
        verbs1[index] = v1.replace("'", "'")
        verbs2[index] = v2.replace("'", "'")
        verbs3[index] = v3.replace("'", "'")
        meanings[index] = arti.replace("'", "'").trim { it <= ' ' }
        index++
      }

      adapter = RegularVerbAdapter(this, verbs1, verbs2, verbs3, meanings)
      adapter.notifyDataSetChanged()
      listView.adapter = adapter
      listView.isTextFilterEnabled = true

      // The header is hidden only when there are no rows and the search box is empty. Otherwise
      // the title shows the row count, as in "Irregular Verb (12)".
      if (verbs1.isEmpty() && searchKey.isEmpty()) {
        actionBar?.setTitle("Irregular Verb")
        headerLayout.visibility = android.view.View.GONE
      } else {
        headerLayout.visibility = android.view.View.VISIBLE

        actionBar?.setTitle("Irregular Verb (" + verbs1.size + ")")
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {	
      // The cursor is closed on both the success path and the exception path. The adapter keeps
      // only the copied strings.
      cursor.close()
    }
  }

  public override fun onBackPressed() {
    super.onBackPressed()
    finish()
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    actionBar = supportActionBar
    setContentView(R.layout.reguler)
    // Display the Up button
    actionBar!!.setDisplayHomeAsUpEnabled(true)
    actionBar!!.setDisplayShowHomeEnabled(true)
    val databaseName = DatabaseConstants.getDatabaseName()
    val databaseVersion = DatabaseConstants.getDatabaseVersion()
    dbHelper = studio.telvotor.kamusinggrisoffline.DatabaseHelper(this, databaseName, databaseVersion)

    // The database must be open before any search, since loadWords dereferences it with !!.
    database = dbHelper?.openDatabase()
    session = AdPreferences(applicationContext)
    // The stored count and date must be restored before initAds and showAd compare them against
    // today.
    adCount = session.getClickCount()!!
    lastDate = session.getDate()!!

    // This must be assigned before initAds, which adds the AdView to it and reads its width.
    adContainer = findViewById(R.id.ad_view_container)

    headerLayout=findViewById<View>(R.id.ly_header) as LinearLayout
     listView = findViewById(R.id.lv)
     searchBox = findViewById(R.id.et_search)
     clearButton = findViewById(R.id.bclear)
    clearButton.setOnClickListener{
        searchBox.setText("")
        loadWords(null)
    }
     searchBox.addTextChangedListener(object : TextWatcher{
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // A new query runs and a new adapter is built on every keystroke.
            applySearch(searchBox)
            val inputString = searchBox.text.toString()
            if (inputString == "") {
                clearButton.visibility = View.GONE
            } else {
                clearButton.visibility = View.VISIBLE
            }
        }
    })
     initAds()
  }

  public override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        finish()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  public override fun onDestroy() {
      adView?.destroy()
      database?.close()
      super.onDestroy()
  }

  override fun onPause() {
      adView?.pause()
      super.onPause()
  }

  override fun onResume() {
      super.onResume()
      // This also runs after onCreate, so adView already exists by then. showAd still checks for
      // null.
      showAd()
  }
}
