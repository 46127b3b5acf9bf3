/*
 * Splits a result into overridable OK and canceled hooks that do nothing by default.
 * onActivityResult is final, so subclasses override the hooks.
 */
package zalridex.router.delegate;

import android.app.Activity;
import android.content.Intent;

public class SimpleActivityResultCallback implements ActivityResultCallback {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a custom user code, reaches neither hook.
        if (resultCode == Activity.RESULT_OK) {
            onResultOk(data);
        } else if (resultCode == Activity.RESULT_CANCELED){
            onResultCancel(data);
        }
    }

    public void onResultOk(Intent data) {

    }

    public void onResultCancel(Intent data) {

    }
}
