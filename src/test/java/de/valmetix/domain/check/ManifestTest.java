/*
 * Checks under Robolectric that the app's launch intent opens MainActivity in this test's own
 * package and that the app_name string reads "Domain Check".
 */
package de.valmetix.domain.check;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void launcherIsMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(getClass().getPackage().getName() + ".MainActivity", context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        assertEquals("Domain Check", context.getString(R.string.app_name));
    }
}
