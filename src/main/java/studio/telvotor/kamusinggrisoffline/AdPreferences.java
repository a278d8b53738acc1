package studio.telvotor.kamusinggrisoffline;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores an ad click count and a date string in private shared preferences.
 */
public final class AdPreferences {

    private final String prefName = "sesim";
    private final String clickKey = "klik_iklan";
    private final String dateKey = "tanggal_iklan";

    private final Context context;
    private final SharedPreferences sharedPref;

    public AdPreferences(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.prefName, 0);

        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere…ME, Context.MODE_PRIVATE)");
        this.sharedPref = sharedPreferences;
    }

    public final Integer getClickCount() {
        // An unset count reads as 0.
        return this.sharedPref.getInt(this.clickKey, 0);
    }

    public final void setClickCount(Integer count) {
        SharedPreferences.Editor editor = sharedPref.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "sharedPref.edit()");
        String key = this.clickKey;

        // A null count ends in an exception, so nothing is written.
        if (count == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        editor.putInt(key, count);
        // apply() reports no failure, because the disk write happens in the background.
        editor.apply();
    }

    public final void setDate(String tanggal) {
        Intrinsics.checkNotNullParameter(tanggal, "tanggal");
        SharedPreferences.Editor editor = sharedPref.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "sharedPref.edit()");
        editor.putString(dateKey, tanggal);
        editor.apply();
    }

    public final String getDate() {
        // Returns an empty string when no date has been stored.
        return sharedPref.getString(dateKey, "");
    }
}
