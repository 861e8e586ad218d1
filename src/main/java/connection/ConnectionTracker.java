package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class ConnectionTracker {
   private static volatile ConnectionTracker instance = null;
   private static final Object lock = new Object();
   private final List<String> stoppedPackages = Collections.EMPTY_LIST;
   private final List<String> boundServices = stoppedPackages;
   private final List<String> pendingServices = boundServices;
   private final List<String> unbindingServices = pendingServices;

   private ConnectionTracker() {
   }

   /**
    * Double-checked locking. instance is volatile, so a thread that sees it non-null also sees the
    * fully constructed object.
    */
   public static ConnectionTracker getInstance() {
      if(instance == null) {
         synchronized(lock) {
            if(instance == null) {
               instance = new ConnectionTracker();
            }
         }
      }

      return instance;
   }

   public void unbind(Context context, ServiceConnection connection) {
      context.unbindService(connection);
   }

   /**
    * When the intent names a component and isPackageStopped is true for its package, the bind is refused
    * with a warning and false is returned. Implicit intents, with no component, skip the check.
    */
   public final boolean bind(Context context, String callerName, Intent intent, ServiceConnection connection, int flags) {
      ComponentName component = intent.getComponent();
      if(component != null && isPackageStopped(context, component.getPackageName())) {
         Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
         return false;
      } else {
         return context.bindService(intent, connection, flags);
      }
   }

   /** True when the installed package is in the stopped state; false for an unknown package. */
   private static boolean isPackageStopped(Context context, String packageName) {
      try {
         ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
         return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }
}
