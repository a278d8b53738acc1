/*
 * Shows one word and its meaning per row as plain text, inflating the phrase row layout for each
 * position. The base adapter takes words as its item list, so meanings must be at least as long as
 * words.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class RegularWordAdapter(private val context: Activity, private val words: Array<String?>, private val meanings: Array<String?>) : ArrayAdapter<String>(context, R.layout.isi_lv_reguler, words) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.isi_lv_phrase, null, true)
        val kata = rowView.findViewById<TextView>(R.id.tv_kata)
        val arti = rowView.findViewById<TextView>(R.id.tv_arti)

        kata.text = words[position]
        arti.text = meanings[position]

        return rowView
    }
}
