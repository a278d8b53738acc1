/*
 * Renders verb rows with the base, past and past participle forms and a meaning, each parsed from
 * HTML, plus a Regular or Irregular label. All five arrays are read at the same position, so each
 * must be at least as long as words. The label comes from tipe, and only the exact string "1"
 * gives Regular.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class IrregularVerbAdapter(private val context: Activity, private val words: Array<String?>, private val v2: Array<String?>, private val v3: Array<String?>, private val meanings: Array<String?>, private val tipe: Array<String?>) : ArrayAdapter<String>(context, R.layout.isi_lv_find_verbs, words) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.isi_lv_find_verbs, null, true)
        val kata = rowView.findViewById<TextView>(R.id.tv_v1)
        val kata2 = rowView.findViewById<TextView>(R.id.tv_v2)
        val kata3 = rowView.findViewById<TextView>(R.id.tv_v3)
        val arti = rowView.findViewById<TextView>(R.id.tv_arti)
        val kategori = rowView.findViewById<TextView>(R.id.tv_kategori)

        // The flags overload of Html.fromHtml exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // Legacy mode matches what the single-argument call does, so rows look the same on
            // both branches.
            kata.text = Html.fromHtml(words[position],Html.FROM_HTML_MODE_LEGACY)
            kata2.text = Html.fromHtml(v2[position],Html.FROM_HTML_MODE_LEGACY)
            kata3.text = Html.fromHtml(v3[position],Html.FROM_HTML_MODE_LEGACY)
            arti.text = Html.fromHtml(meanings[position],Html.FROM_HTML_MODE_LEGACY)
        }else{
            kata.text = Html.fromHtml(words[position])
            kata2.text = Html.fromHtml(v2[position])
            kata3.text = Html.fromHtml(v3[position])
            arti.text = Html.fromHtml(meanings[position])
        }

        // For example, tipe "1" shows Regular, while "2", an empty string or null all show
        // Irregular.
        kategori.text = if (tipe[position]=="1"){"Regular"} else {"Irregular"}

        return rowView
    }
}
