/*
 * Main screen that searches one of two word tables. Every edit of the search field, the direction
 * radio group, the words checkbox or the clear button builds a SQL query on the current table.
 * loadResults then copies the rows into arrays for a WordListAdapter. Unticked, it prefix-matches
 * kata; ticked, it matches each typed word exactly and orders rows by the word's position in the
 * input. The database and AdPreferences session are opened in onCreate before any listener can
 * fire, and an adaptive banner is requested until one loads. A per-day click count kept in
 * AdPreferences destroys the banner once it passes adLimit.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Registers itself as the navigation drawer's item listener in onCreate.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in setupAds and null before that, so every ad call goes through ?. and does nothing
     * until then.
     */
    private var adView: AdView? = null
    /**
     * Set true on a successful load and false on a failed one; while false, each global layout
     * pass and each resume requests a new ad.
     */
    var adShown = false

    private lateinit var adViewContainer: FrameLayout

    // Ad clicks counted today
    var adCount = 0

    // Daily limit and the date the count belongs to
    val adLimit = 5
    /**
     * Day string from dateFormat that adCount belongs to; read from AdPreferences in onCreate and
     * written back whenever a new day is seen.
     */
    var lastDate = ""
    /**
     * The yyyyMMdd pattern makes two timestamps format equal only within the same calendar day in
     * the default time zone.
     */
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    private var adUnitId=""

    /**
     * Current table name, set to myeng_ind in onCreate and switched by the radio group; every
     * query string interpolates it.
     */
    lateinit var table:String

    lateinit var listView : ListView
    lateinit var adapter: WordListAdapter
    /**
     * Row _id values in list order, so a list position maps back to a database row; rebuilt by
     * each loadResults.
     */
    lateinit var idList : IntArray
    /**
     * Last query cursor; loadResults closes it in its finally block once the rows are copied.
     */
    lateinit var cursor: Cursor

    /**
     * Opened in onCreate and closed in onDestroy; queries and toggleBookmark dereference it with
     * !!.
     */
    private var database: SQLiteDatabase? = null
    private var dbHelper: DatabaseHelper? = null
    //define the search edit text
    lateinit var searchField:EditText
    lateinit var indoRadio:RadioButton
    lateinit var englRadio:RadioButton
    lateinit var wordsCheckBox:CheckBox
    lateinit var radioGroup:RadioGroup
    lateinit var clearButton:ImageButton
    lateinit var session:AdPreferences

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Before
     * layout the container width is 0, so the screen width is used instead; for example 1080 px at
     * density 2.75 gives 392 dp.
     */
    private fun buildAdSize(): AdSize {
        val wm = this.windowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val density = metrics.density
        val adWidthPixels = adViewContainer.width.toFloat()
        val safeAdWidthPixels = if (adWidthPixels == 0f) metrics.widthPixels.toFloat() else adWidthPixels
        val adWidth = (safeAdWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * One-button dialog explaining the words checkbox; its button just cancels the dialog.
     */
    private fun showGuideDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Guide")
        builder.setMessage("Tick \"words\" for search multiple words.\nExample for search : \"easy to use\"")
        builder.setPositiveButton(android.R.string.yes, CancelClickListener)
        builder.show()
    }

    /**
     * Opens a share chooser whose text is a store link built from this app's package name.
     */
    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_SUBJECT, "Kamus inggris Offline")
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
        startActivity(Intent.createChooser( intent, "Share link!"))
    }
    /**
     * Builds a fresh request and reattaches the listener on every call. It does nothing while
     * adView is null, so it must run after setupAds creates the view.
     */
    private fun loadAd() {
          val adRequest = AdRequest.Builder().build()
        adView?.let {
            it.loadAd(adRequest)
            // The listener is attached after the load request, and each loadAd call replaces the
            // previous listener object.
            it.adListener=object : AdListener() {
                // Counts the day's clicks; a new date resets the stored count
                override fun onAdClicked() {
                    // The day is taken at click time; the incremented count is persisted before it
                    // is compared with lastDate.
                    val currentDate = dateFormat.format(Date())
                    adCount++
                    session.setClickCount(adCount)
               if(currentDate==lastDate){
                   // With adLimit 5, this fires from the sixth counted click of the same
                   // day onward.
                   if(adCount>adLimit && adView != null)
                       adView?.destroy()
               }
                  else{
                   // On a new day the count restarts at 0, so the click that arrived on the new
                   // day is not counted, and the new day is stored.
                   adCount=0
                   lastDate=currentDate
                   session.setClickCount(adCount)
                   session.setDate(lastDate)
               }
                    super.onAdClicked()
                }

                override fun onAdClosed() {
                }

                // Hiding the container and clearing adShown lets the next layout pass or onResume
                // request an ad again.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    adViewContainer.visibility=View.GONE
                    adShown = false
                }

                override fun onAdOpened() {
                    super.onAdOpened()

                }

                // Setting adShown stops both the global layout listener and refreshAds from
                // requesting further ads.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adViewContainer.visibility=View.VISIBLE
                    adShown = true
                }
            }
        }

    }
    /**
     * Needs adViewContainer and session to be set, so onCreate calls it last. The unit id and size
     * are set before any load; if the container is not laid out yet, buildAdSize falls back to the
     * screen width.
     */
    fun setupAds( ) {
        adUnitId = getString(R.string.banner_main)
        MobileAds.initialize(this,AdInitListener)
        adView = AdView(this)
        adViewContainer.addView(adView)
        adView?.adUnitId=adUnitId
        adView?.adSize = buildAdSize()

        // The listener is never removed, so every layout pass retries loadAd until adShown becomes
        // true.
        adViewContainer.viewTreeObserver.addOnGlobalLayoutListener (object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if (!adShown) {
                    loadAd()
                }

            }
        })

    }

    /**
     * Called from onResume. Besides requesting an ad when none is shown, it applies the daily
     * rule: over adLimit on the same day destroys the view, otherwise the view is resumed.
     */
    fun refreshAds() {
        // Load the ad unless one is already shown
        if (!adShown) {
            loadAd()

        }
        val currentDate = dateFormat.format(Date())
        if(currentDate==lastDate) {
            if (adCount > adLimit) {
                adView?.destroy()
            }
            else{
                adView?.resume()
            }
        }
        else{
            // Same reset as in onAdClicked, done here so a change of day is caught on resume
            // without waiting for a click.
            adCount=0
            lastDate=currentDate
            session.setClickCount(adCount)
            session.setDate(lastDate)
            adView?.resume()
        }

    }

    /**
     * Splits on runs of whitespace and drops trailing empty pieces; a leading space still yields
     * an empty first word. "easy to use" gives three words, and input of only spaces gives none.
     */
    private fun String.wordsList(): Array<String> {
        return this.split(Regex(pattern = "\\s+")).dropLastWhile { it.isEmpty() }.toTypedArray()
    }
    /**
     * Strips characters up to ' ' (spaces and control characters) from both ends.
     */
    private fun String.trimToBlank()=this.trim { it <= ' ' }

    // Doubles single quotes so the value stays inside its SQL string literal
    private fun String.escapeSql()=this.replace("'", "''")

    /**
     * Rebuilds the current search from the field, checkbox and table for loadResults(null). "WHERE
     * 1" is always true, so each branch can append "and". Empty input gives an exact match on
     * empty text, unticked gives a prefix LIKE sorted with NOCASE, and ticked gives one LIKE per
     * word.
     */
    private fun buildSearchQuery(): String{
        val inputValue=searchField.text.toString()

            var wordsQ=""
            var counter = 0

            // start with a query
            val query = "SELECT * FROM $table WHERE 1"

            //declare variables to store comma separated list of words and word list used by order by cases
            var wordsList = ""
            var orderByWordList = ""

            if(inputValue==""){
                return query+ " and kata = '" + inputValue.trimToBlank() + "' "
            }
            else if(!wordsCheckBox.isChecked){
                return query+ " and kata LIKE '" + inputValue.trimToBlank().escapeSql() + "%' " + " ORDER BY kata COLLATE NOCASE asc"
            }
            else {
                val words = inputValue.wordsList()
                // For "easy to use" this builds three OR'd LIKE clauses with no wildcard, plus
                // WHEN 'easy' THEN 0, WHEN 'to' THEN 1 and WHEN 'use' THEN 2, so matches sort in
                // typed order.
                for (kata in words) {
                    wordsQ += " OR kata LIKE '" + kata.trimToBlank().escapeSql() + "' "
                    orderByWordList += " WHEN '" + kata.trimToBlank().escapeSql() + "' THEN " + counter + " "
                    counter++
                }
                // drop(3) removes the leading " OR" from the first clause. Input of only spaces
                // gives no clause, and then the prefix match below is used.
                wordsList = wordsQ.drop(3) //omit OR
                wordsList = if (wordsList == "") {
                    query + " and kata LIKE '" + inputValue.trimToBlank().escapeSql() + "%' "
                } else {
                    query + " and (" + wordsList + ") "
                }

                //ORDER BY CondtnList for runQuery
                orderByWordList = " ORDER by CASE kata  WHEN  1 THEN 0 " + orderByWordList + "  END "

                // The leading WHEN 1 THEN 0 arm keeps the CASE expression valid when no word arms
                // were built.
                return wordsList + orderByWordList
            }

        }
    /**
     * Applies the same rules as buildSearchQuery, but reads the passed field and has no WHERE 1
     * prefix. On empty input it hands off to loadResults(null), which then uses buildSearchQuery's
     * exact match on empty text.
     */
    fun runSearch(edittext : EditText) {
        val inputValue = edittext.text.toString()

        //declare variable to hold comma separated list of query words and words list of order by cases
        var wordsQ = ""
        var output = ""
        var counter = 0
        var orderByWordList = ""
        //if empty search, fill the list with blank values
        if (inputValue == "") {
            loadResults(null)
            return
        }
        try {
            val query: String
            if (!wordsCheckBox.isChecked()) {
                query = "select * from $table where kata LIKE '" + inputValue.trimToBlank().escapeSql() + "%' " + " ORDER BY kata COLLATE NOCASE asc"
            } else {
                /** START GENERATE WORDLIST */
                val words = inputValue.wordsList()
                for (kata in words) {
                    wordsQ += " OR kata LIKE '" + kata.trimToBlank().escapeSql() + "' "
                    orderByWordList += " WHEN '" + kata.trimToBlank().escapeSql() + "' THEN " + counter + " "
                    counter++
                }
                // Every word adds one clause; input of only spaces has none and gets the prefix match.
                val wordsList = wordsQ.drop(3) //omit OR
                /** END GENERATE WORDLIST */

                output = if (wordsList != "") {
                    "select * from $table where $wordsList"
                } else {
                    "select * from $table where kata LIKE '" + inputValue.trimToBlank().escapeSql() + "%' "
                }

                //ORDER BY CondtnList for runQuery
                query = output + " ORDER by CASE kata  WHEN  1 THEN 0 " + orderByWordList + "  END "
            }

            // Errors while building are printed here; loadResults catches its own database errors.
            loadResults(query)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * position must index idList from the latest loadResults. A stored 1 writes 0 and any other
     * value writes 1; the list itself is not reloaded here.
     */
    fun toggleBookmark(position: Int, bookmarked: Int): Boolean {
        // Flip the bookmark state
        val likeValue = if (bookmarked == 1) 0 else 1
        return DatabaseConstants().updateBookmark(database!!, likeValue, idList[position], table)
    }
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
         //Handle navigation view item clicks here.

        val id: Int = item.itemId
        // Each item starts a screen or an action; afterwards the drawer is closed, and returning
        // true marks the item as handled.
        when(id){
            R.id.nav_bookmarks -> startActivity(Intent(this@MainActivity, Bookmarks::class.java ))
            R.id.nav_tenses -> startActivity(Intent(this@MainActivity,Tenses_list::class.java))
            R.id.nav_reguler_verbs -> startActivity(Intent(this@MainActivity,Reguler_verb::class.java))
            R.id.nav_irreguler_verbs -> startActivity(Intent(this@MainActivity,Irreguler_verb::class.java))
            R.id.nav_phrase_verbs -> startActivity(Intent(this@MainActivity,Phrase_verb::class.java))
            R.id.nav_find_verbs -> startActivity(Intent(this@MainActivity,Find_verb::class.java))
            R.id.nav_share -> { shareApp()}
            // Uses the market scheme for the store app; if nothing handles it, startActivity
            // throws and a toast is shown instead.
            R.id.nav_rate -> {  val uri = Uri.parse("market://details?id=$packageName")
                val gotoMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(gotoMarket)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext, "Couldn't launch the market", Toast.LENGTH_LONG
                    ).show()
                }}
            R.id.nav_guide -> showGuideDialog()
        }
        val drawer=findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }
    /**
     * A null sql means rebuild the query from the current UI through buildSearchQuery. The rows
     * are copied into parallel arrays indexed by row number, and the list adapter is replaced only
     * after every row is copied. Any failure is printed.
     */
    fun loadResults(sql: String?) {
        try {
            val query = sql ?: buildSearchQuery()
            val rawQueryCursor = database!!.rawQuery(query, null)

            // Kept in the field so the finally block can close it.
            cursor = rawQueryCursor
            val count = rawQueryCursor.count
            // arrays for storing data
            idList = IntArray(count)
            val search = Array(count) { "" }
            val meaning = Array(count) { "" }
            val favourites_selected = IntArray(count)
            var rowNumber = 0
            // moveToNext starts before the first row, so the loop visits rows 0 to count-1 and
            // rowNumber stays within the array sizes.
            while (rawQueryCursor.moveToNext()) {
                // adding data to the arrays

                idList[rowNumber] = rawQueryCursor.getInt(rawQueryCursor.getColumnIndex("_id"))
                search[rowNumber] = rawQueryCursor.getString(rawQueryCursor.getColumnIndex("kata")).replace("'","'");
                meaning[rowNumber] = rawQueryCursor.getString(rawQueryCursor.getColumnIndex("arti")).replace("'", "'").trimToBlank()
                favourites_selected[rowNumber] = rawQueryCursor.getInt(rawQueryCursor.getColumnIndex("bookmarked"))
                rowNumber++
            }

            // passing all the parameters
            // to constructor of WordListAdapter

            adapter = WordListAdapter(
                this,
                search, meaning, favourites_selected
            )

            adapter.notifyDataSetChanged()
            listView.adapter = adapter
             listView.isTextFilterEnabled = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor.close()
        }
    }
    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main)
        val toolbar =findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("")

        setSupportActionBar(toolbar)
        val mInflater = layoutInflater
        // The search bar is inflated into the toolbar, so its radios, checkbox and radio group are
        // looked up through the toolbar.
        val mCustomView = mInflater.inflate(R.layout.search_view, null)
        toolbar.addView(mCustomView)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
         val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close)
         drawer.addDrawerListener(toggle)
         toggle.syncState()
         val navigationView:NavigationView = findViewById(R.id.nav_view)
       navigationView.setNavigationItemSelectedListener(this)

         val databaseName = DatabaseConstants.getDatabaseName()
         val databaseVersion = DatabaseConstants.getDatabaseVersion()
        dbHelper = DatabaseHelper(this, databaseName, databaseVersion)
        // The database is opened before the listeners below are set, since each of them ends in a
        // query.
        database = dbHelper?.openDatabase()
        session = AdPreferences(applicationContext)
        // The stored click count and day are loaded before setupAds and refreshAds compare them;
        // !! throws if either is null.
        adCount = session.getClickCount()!!
        lastDate = session.getDate()!!

        adViewContainer = findViewById(R.id.ad_view_container)
        listView=findViewById(R.id.lv)//LIST OF WORDS
        searchField = findViewById(R.id.et_search)
        indoRadio=toolbar.findViewById(R.id.radioind)
        englRadio=toolbar.findViewById(R.id.radioeng)
        wordsCheckBox=toolbar.findViewById(R.id.words)
        clearButton = findViewById(R.id.bclear)
        radioGroup=toolbar.findViewById(R.id.radioGrp)
       // Identify the table
        table ="myeng_ind";
        englRadio.setSelected(true);

       // Checking indoRadio switches to myind_eng and anything else to myeng_ind; the list is then
       // re-queried with the current text.
       radioGroup.setOnCheckedChangeListener { group, checkedId ->
           if(indoRadio.isChecked) {
               table = "myind_eng"
           }
           else{
               table ="myeng_ind";
           }

           loadResults(null)

       }
      //wordsChecked Listener
        wordsCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> loadResults(null)
        }
         //Clear SearchText on click
         clearButton.setOnClickListener {

         // setText also fires the text watcher, which loads once for the empty text before this
         // explicit reload.
         searchField.setText("")
         loadResults(null)

        }

        //Text Changed Listener
        searchField.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(arg0: Editable) {
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int,
                                           arg2: Int, arg3: Int) {
            }

            // Runs on every keystroke, so each character issues a new query.
            override fun onTextChanged(arg0: CharSequence, arg1: Int,
                                       arg2: Int, arg3: Int) {

                runSearch(searchField)

                //Show the clear button only while there is text
                if(searchField.text.toString()==""){
                    clearButton.setVisibility(View.GONE)
                }
                else{
                    clearButton.setVisibility(View.VISIBLE)
                }
            }

        })
        // Ads are set up last, once adViewContainer and session exist.
        setupAds()

    }
    /**
     * Releases the banner and closes the database opened in onCreate.
     */
    override fun onDestroy() {
        adView?.destroy()
        database?.close()
        super.onDestroy()
    }
    /**
     * Pauses the banner while the screen is hidden; refreshAds in onResume later resumes or
     * destroys it by the daily count.
     */
    override  fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {

        super.onResume()

        refreshAds()
    }

}
