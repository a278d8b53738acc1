package studio.telvotor.kamusinggrisoffline

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * The initialization status is ignored; ad loading proceeds regardless.
 */
/**
 * The initialization status is ignored; ad loading proceeds regardless.
 */
internal object AdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
    }
}
