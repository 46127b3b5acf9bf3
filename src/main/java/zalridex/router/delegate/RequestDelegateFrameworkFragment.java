/*
 * Same request-for-result relay as the support variant, built on the framework
 * android.app.Fragment. It treats onCreate, not onAttach, as the point where it can launch
 * activities. route records the callback and either starts the Intent right away or keeps one
 * pending request for onCreate. The result goes to the full callback if present, else to the
 * simple callback on RESULT_OK only; both are then cleared.
 */
package zalridex.router.delegate;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class RequestDelegateFrameworkFragment extends Fragment implements IRequestDelegate {

    private ActivityResultCallback mResultCallback;
    private ActivityResultCallbackSimple mResultCallbackSimple;
    private boolean attached;
    private Intent mIntent;
    private int mRequestCode;
    private Bundle mOptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment ready and launches a request queued by route before creation,
        // clearing it so it runs once.
        attached = true;
        if (mIntent != null) {
            startActivityForResult(mIntent, mRequestCode, mOptions);
            mIntent = null;
        }
    }

    @Override
    public void route(Intent intent, int requestCode, Bundle options, Object cb) {
        setCallback(cb);
        // Before onCreate, or after onDetach, the request is stored instead. A later route call
        // before creation replaces it.
        if (attached) {
            startActivityForResult(intent, requestCode, options);
        } else {
            mIntent = intent;
            mRequestCode = requestCode;
            mOptions = options;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mResultCallback != null) {
            mResultCallback.onActivityResult(requestCode, resultCode, data);
        } else if (mResultCallbackSimple != null && resultCode == Activity.RESULT_OK) {
            mResultCallbackSimple.onActivityResultOk(data);
        }
        // Both callbacks are cleared even when neither was called, so a late result for an older
        // request finds no callback.
        mResultCallback = null;
        mResultCallbackSimple = null;
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    /**
     * Accepts only the two callback interfaces; null or any other type throws
     * IllegalArgumentException.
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
