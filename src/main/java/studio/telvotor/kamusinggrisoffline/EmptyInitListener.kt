/*
 * Supplies a Mobile Ads initialization callback that does nothing, so the SDK can be started
 * without handling its status.
 */
package studio.telvotor.kamusinggrisoffline

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

// Hasil inisialisasi diabaikan.
internal object EmptyInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
    }
}
