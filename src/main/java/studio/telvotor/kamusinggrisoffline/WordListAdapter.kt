/*
 * Renders each word with its HTML-formatted meaning and a star icon, where a bookmarks value of 1
 * means bookmarked. Tapping the star asks the host MainActivity to toggle the bookmark, then
 * updates the bookmarks array and the icon in place without reloading the list.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

class WordListAdapter(private val activity: Activity,
                      private val words:Array<String>,
                      private val meanings:Array<String>,
                      private val bookmarks:IntArray
):ArrayAdapter<String>(activity,R.layout.isi_lv,words){
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        // A new row is inflated on every call, and convertView is not reused.
        val rowView = inflater.inflate(R.layout.isi_lv,null,true)
        val word = rowView.findViewById<View>(R.id.tv_kata) as TextView
        val meaning = rowView.findViewById<View>(R.id.tv_arti) as TextView
        val bookmarksAdapter = rowView.findViewById<View>(R.id.bookmarks) as ImageView
        word.text = words[position]
        meaning.text = Html.fromHtml(meanings[position])
        bookmarksAdapter.setImageResource(
            if(bookmarks[position] == 1)
                R.drawable.ic_star_black_24dp
            else
                R.drawable.ic_star_border_black_24dp)

        bookmarksAdapter.setOnClickListener {
            // The hosting activity must be a MainActivity, and it receives the position together
            // with the current flag.
            val bookmarked = (activity as MainActivity).toggleBookmark(position, bookmarks[position])
            // The row becomes bookmarked, with a toast, only when the call returns true and the
            // flag was 0; every other result clears the flag to 0.
            if (bookmarked && bookmarks[position] == 0) {
                bookmarks[position] = 1
                bookmarksAdapter.setImageResource(R.drawable.ic_star_black_24dp)
                Toast.makeText(context, "Bookmarked ", Toast.LENGTH_SHORT).show()
            } else {
                bookmarks[position] = 0
                bookmarksAdapter.setImageResource(R.drawable.ic_star_border_black_24dp)
            }
        }
        return rowView
    }
}
