/*
 * Checks that ConnectionTracker.bind returns false for an intent whose component is in a package
 * marked FLAG_STOPPED. It returns true for a component in the app's own package.
 */
package connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    @Test
    public void refusesStoppedPackageAndBindsOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "com.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        // FLAG_STOPPED is the only thing that sets this package apart from the app's own package
        // here.
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);
        // The callbacks do nothing, because only bind's return value is checked.
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { }
            @Override public void onServiceDisconnected(ComponentName name) { }
        };
        ConnectionTracker tracker = ConnectionTracker.getInstance();

        Intent toStopped = new Intent().setComponent(new ComponentName(stopped.packageName, "com.example.stopped.Sync"));
        // Both calls pass the same tag, connection and flags, so the target package is the only
        // difference between them.
        assertFalse(tracker.bind(app, "test", toStopped, connection, Context.BIND_AUTO_CREATE));
        Intent toOwn = new Intent().setComponent(new ComponentName(app, "de.valmetix.domain.check.Sync"));
        assertTrue(tracker.bind(app, "test", toOwn, connection, Context.BIND_AUTO_CREATE));
    }
}
