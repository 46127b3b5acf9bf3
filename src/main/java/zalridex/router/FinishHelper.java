/*
 * Finishes an activity per FinishOptions: sets result code and data when forwarding, then uses
 * finishAfterTransition on API 21+ if asked, else finish.
 */
package zalridex.router;

import android.app.Activity;
import android.os.Build;

import zalridex.base.FinishOptions;

class FinishHelper {
    static void finish(Activity activity, FinishOptions options) {
        if (options.isForward()) {
            activity.setResult(options.getCode(), options.getData());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && options.isTransition()) {
            activity.finishAfterTransition();
        } else {
            activity.finish();
        }
    }
}
