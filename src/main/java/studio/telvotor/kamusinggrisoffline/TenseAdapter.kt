/*
 * Fills each tense row with a numbered name and an explanation, formula and example parsed from
 * HTML, reading four parallel arrays at the same position. The base adapter's item list is tenses,
 * so the other three arrays must be at least as long.
 */
package studio.telvotor.kamusinggrisoffline

import android.app.Activity
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class TenseAdapter(private val context: Activity, private val tenses: Array<String?>, private val explanations: Array<String?>,
                   private val formulas: Array<String?>,private val examples: Array<String?>) : ArrayAdapter<String>(context, R.layout.isi_lv_tenses, tenses) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.isi_lv_tenses, null, true)
        val tense = rowView.findViewById<TextView>(R.id.tv_tenses)
        val explanation = rowView.findViewById<TextView>(R.id.tv_explanation)
        val formula = rowView.findViewById<TextView>(R.id.tv_formula)
        val example = rowView.findViewById<TextView>(R.id.tv_example)

        // Numbering starts at one, so position 0 shows "1. " before the tense name.
        tense.text = "${(position+1)}. ${tenses[position]}"
        explanation.text = Html.fromHtml(explanations[position])
        formula.text = Html.fromHtml(formulas[position])
        example.text = Html.fromHtml(examples[position])

        return rowView
    }
}
