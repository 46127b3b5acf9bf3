/*
 * Launches an Intent from whatever Context the route was started with, choosing the start call by
 * the context's runtime type, and finishes that context as an Activity through FinishHelper.
 */
package zalridex.router;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import zalridex.base.FinishOptions;
import zalridex.base.IRouteDelegate;

public final class ContextRouteDelegate implements IRouteDelegate {
    private Context mContext;

    public ContextRouteDelegate(Context context) {
        this.mContext = context;
    }

    @Override
    public void route(Intent intent, Bundle options, int requestCode) {
        // Only implicit intents are checked; when no default activity matches, the route is logged
        // and dropped without throwing.
        if (intent.getComponent() == null
                && mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            Log.e("xrouter", "can not resolve intent with action: " + intent.getAction());
            return;
        }

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } else if (mContext instanceof Service || mContext instanceof Application) {
            // Service and Application contexts have no task of their own, so NEW_TASK is added and
            // no result comes back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent, options);
        } else if (mContext instanceof androidx.appcompat.view.ContextThemeWrapper) {
            Activity activity = (Activity) ((androidx.appcompat.view.ContextThemeWrapper) mContext).getBaseContext();
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } else if (mContext instanceof androidx.appcompat.widget.TintContextWrapper) {
            Activity activity = (Activity) ((androidx.appcompat.widget.TintContextWrapper) mContext).getBaseContext();
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } else if (mContext instanceof android.view.ContextThemeWrapper) {
            Activity activity = (Activity) ((android.view.ContextThemeWrapper) mContext).getBaseContext();
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } else {
            throw new RuntimeException("not supported:" + mContext.getClass().getName());
        }
    }

    @Override
    public void finish(FinishOptions options) {
        // Only an Activity context can be finished; any other fails this cast.
        Activity activity = (Activity) mContext;

        FinishHelper.finish(activity, options);
    }
}
