/*
 * Builds numbered rows grouped under category headings, reading idWords, words and categories at
 * the same position. The items of each category must sit next to each other in the arrays, because
 * a heading appears only where the category changes.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CategoryAdapter(private val context: Activity, private val idWords: Array<String>, private val words: Array<String>, private val categories: Array<String>) : ArrayAdapter<String>(context, R.layout.isi_lv, words) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.isi_lv_tenses_list, null, true)
        val judul = rowView.findViewById<TextView>(R.id.tv_judul)
        val tense = rowView.findViewById<TextView>(R.id.tv_tenses)

        // The category header is shown only on the first row of each category
        val index = if (position==0){0}else{position-1}
        if (categories[position]==categories[index]&&position!=0){
            judul.visibility = View.GONE
        }else{
            judul.visibility = View.VISIBLE
            judul.text = categories[position]
        }
        tense.text = "${idWords[position]}. ${words[position]}"

        return rowView
    }
}
