/*
 * Fills each row with a verb's three forms and its meaning as plain text, taken from four parallel
 * arrays read at the same position. No HTML is parsed here, so any tags in the data appear as
 * literal characters.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class RegularVerbAdapter(private val context: Activity, private val words: Array<String?>, private val v2: Array<String?>, private val v3: Array<String?>, private val meanings: Array<String?>) : ArrayAdapter<String>(context, R.layout.isi_lv_reguler, words) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.isi_lv_reguler, null, true)
        val kata = rowView.findViewById<TextView>(R.id.tv_v1)
        val kata2 = rowView.findViewById<TextView>(R.id.tv_v2)
        val kata3 = rowView.findViewById<TextView>(R.id.tv_v3)
        val arti = rowView.findViewById<TextView>(R.id.tv_arti)

        // Array entries may be null, and each one is handed to its TextView unchanged.
        kata.text = words[position]
        kata2.text = v2[position]
        kata3.text = v3[position]
        arti.text = meanings[position]

        return rowView
    }
}
