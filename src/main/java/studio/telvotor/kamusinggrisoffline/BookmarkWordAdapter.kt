/*
 * Fills each row of a word list with a word, its meaning parsed from HTML, and a star that is
 * filled when the matching idxs entry is 1 and outlined otherwise. The arrays words, meanings and
 * idxs are read at the same position. Star taps change idxs in place, so the new flag is used the
 * next time that row is drawn.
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

class BookmarkWordAdapter(private val context: Activity, private val words: Array<String?>,private val meanings: Array<String?>, private val idxs: IntArray) : ArrayAdapter<String>(context, R.layout.isi_lv, words) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.isi_lv, null, true)
        val kata = rowView.findViewById<TextView>(R.id.tv_kata)
        val arti = rowView.findViewById<TextView>(R.id.tv_arti)
        val bookmark = rowView.findViewById<ImageView>(R.id.bookmarks)

        kata.text = words[position]
        arti.text = Html.fromHtml(meanings[position])

        if (idxs[position]==1){
            bookmark.setImageResource(R.drawable.ic_star_black_24dp)
        }else{
            bookmark.setImageDrawable(context.resources.getDrawable(R.drawable.ic_star_border_black_24dp))
        }

        // The cast requires the hosting Activity to be Bookmarks. Only a true result while the
        // flag is 0 marks the row; any other outcome clears it to 0.
        bookmark.setOnClickListener {
            val rs = (context as Bookmarks).toggleBookmark(position, idxs[position])
            if (rs && (idxs[position]==0)) {
                idxs[position] = 1
                bookmark.setImageResource(R.drawable.ic_star_black_24dp)
                Toast.makeText(context, "Bookmarked ", Toast.LENGTH_SHORT).show()
            } else {
                idxs[position] = 0
                bookmark.setImageResource(R.drawable.ic_star_border_black_24dp)
            }
        }
        return rowView
    }
}
