/*
 * Headless support Fragment that starts activities for a result on behalf of its host and passes
 * the outcome to a single callback. route stores the callback first. It then starts the Intent at
 * once if the fragment is attached; otherwise it parks the request until onAttach replays it.
 * onActivityResult sends the result to whichever callback is set and then clears both, so each
 * callback serves one result.
 */
package zalridex.router.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class RequestDelegateFragment extends Fragment implements IRequestDelegate {

    private ActivityResultCallback mResultCallback;
    private ActivityResultCallbackSimple mResultCallbackSimple;
    private boolean attached;
    private Intent mIntent;
    private int mRequestCode;
    private Bundle mOptions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        // The pending Intent is cleared after starting, so a later re-attach does not launch it
        // again.
        if (mIntent != null) {
            startActivityForResult(mIntent, mRequestCode, mOptions);
            mIntent = null;
        }
    }

    @Override
    public void route(Intent intent, int requestCode, Bundle options, Object cb) {
        // setCallback runs before anything is started or queued, so a wrong callback type throws
        // without side effects.
        setCallback(cb);
        if (attached) {
            startActivityForResult(intent, requestCode, options);
        } else {
            // Only one pending request is kept; a second route before attach overwrites the first.
            mIntent = intent;
            mRequestCode = requestCode;
            mOptions = options;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The full callback takes priority; the simple one is only called for RESULT_OK, and other
        // codes are dropped.
        if (mResultCallback != null) {
            mResultCallback.onActivityResult(requestCode, resultCode, data);
        } else if (mResultCallbackSimple != null && resultCode == Activity.RESULT_OK) {
            mResultCallbackSimple.onActivityResultOk(data);
        }
        mResultCallback = null;
        mResultCallbackSimple = null;
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    /**
     * A null cb throws. Setting one type does not clear the other.
     */
    private void setCallback(Object cb) {
        if (cb instanceof ActivityResultCallback) {
            mResultCallback = (ActivityResultCallback) cb;
        } else if (cb instanceof ActivityResultCallbackSimple) {
            mResultCallbackSimple = (ActivityResultCallbackSimple) cb;
        } else {
            throw new IllegalArgumentException("callback param is not right");
        }
    }
}
