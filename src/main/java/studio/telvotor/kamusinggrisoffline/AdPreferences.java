/*
 * Stores an ad click counter and a date string in a private SharedPreferences file, and reads them
 * back with defaults of 0 and an empty string when they are unset. Writes use apply(), which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package studio.telvotor.kamusinggrisoffline;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdPreferences {

    private final String prefName = "sesim";
    private final String clickKey = "klik_iklan";
    private final String dateKey = "tanggal_iklan";

    private final Context context;
    private final SharedPreferences sharedPref;

    public AdPreferences(Context context) {
        this.context = context;
        this.sharedPref = this.context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }

    public final Integer getClickCount() {
        return this.sharedPref.getInt(this.clickKey, 0);
    }

    public final void setClickCount(Integer count) {
        SharedPreferences.Editor editor = sharedPref.edit();

        // The Integer is unboxed here, so a null count throws a NullPointerException.
        editor.putInt(this.clickKey, count);
        editor.apply();
    }

    public final void setDate(String tanggal) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(dateKey, tanggal);
        editor.apply();
    }

    public final String getDate() {
        return sharedPref.getString(dateKey, "");
    }
}
