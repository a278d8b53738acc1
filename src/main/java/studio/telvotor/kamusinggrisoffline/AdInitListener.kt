/*
 * Completion callback handed to MobileAds.initialize; it ignores the initialization status and
 * does nothing.
 */
package studio.telvotor.kamusinggrisoffline

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object AdInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
    }
}
