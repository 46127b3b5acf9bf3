/*
 * Builds a version string from versionName and versionCode and compares it with the one saved in
 * the "esp_router" preferences. Only updateVersion writes the key, so isNewVersion keeps returning
 * true until updateVersion is called.
 */
package zalridex.router;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether the app was installed or updated since the route modules were last scanned.
 */
class PackageUtils {
    private static final String KEY_VERSION = "app_version";

    static boolean isNewVersion(Context context) throws PackageManager.NameNotFoundException {
        // With nothing saved the stored value is null, and equals(null) is false, so a first run
        // counts as new.
        return !version(context).equals(preferences(context).getString(KEY_VERSION, null));
    }

    static void updateVersion(Context context) throws PackageManager.NameNotFoundException {
        preferences(context).edit().putString(KEY_VERSION, version(context)).apply();
    }

    private static String version(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // versionName "1.2" with versionCode 12 gives "1.2/12"; a null versionName gives
        // "null/12".
        return info.versionName + "/" + info.versionCode;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("esp_router", Context.MODE_PRIVATE);
    }
}
