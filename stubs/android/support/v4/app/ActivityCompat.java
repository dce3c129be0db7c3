// Stand-in for the support library's ActivityCompat (no reachable registry serves it): only the call the app makes, done by Android itself.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
