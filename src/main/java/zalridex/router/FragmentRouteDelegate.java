/*
 * Routes from an androidx Fragment: an implicit intent that resolves to no activity is logged and
 * dropped, any other starts through the fragment, which then gets the result for requestCode.
 */
package zalridex.router;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import zalridex.base.FinishOptions;
import zalridex.base.IRouteDelegate;

public class FragmentRouteDelegate implements IRouteDelegate {
    private Fragment mFragment;

    public FragmentRouteDelegate(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void route(Intent intent, Bundle options, int requestCode) {
        if (intent.getComponent() == null
                && mFragment.getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            Log.e("xrouter", "can not resolve intent with action: " + intent.getAction());
            return;
        }

        // The result returns to this fragment's onActivityResult.
        mFragment.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish(FinishOptions options) {
        // There is no host activity once detached, so finish does nothing then.
        if (mFragment.getActivity() != null)
            FinishHelper.finish(mFragment.getActivity(), options);
    }
}
