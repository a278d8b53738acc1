/*
 * One Robolectric test resolves the manifest's launcher intent for the package and checks that it
 * names MainActivity. It then builds that activity from the intent and checks that the toolbar
 * holds the search field, the drawer exists and an action bar is set.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.Intent
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app as its launcher does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherStartsMainActivityWithToolbarSearchAndDrawer() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.resolveActivity(launch, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name, info.name)

        // setClassName turns the resolved launcher intent into the one the activity receives, just
        // as when started from the launcher.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch.setClassName(context, info.name)).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(toolbar.findViewById<EditText>(R.id.et_search))
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
        assertNotNull(activity.supportActionBar)
    }
}
