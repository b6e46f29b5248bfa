/*
 * Checks that the manifest's application class is the one in use, and that the launcher intent for
 * this package resolves to the splash screen, whose visible texts include the start button's
 * label.
 */
package io.cordova.payjoy;

import android.app.Activity;
import android.content.Intent;

import com.solravo.coppel.app.ui.ActCoppelSplash;

import de.blinkt.publifon_datos.core.ICSOpenVPNApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The application starts through the manifest, and its launcher shows the start button. */
public class AppStartTest extends AppTest {
    @Test
    public void applicationAndLauncherStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ICSOpenVPNApplication);
        // No component is set, so Host.start resolves it through the package manager as the system
        // would.
        Activity launcher = Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(ActCoppelSplash.class, launcher.getClass());
        assertTrue(screenText(launcher).contains("Comenzar"));
    }
}
