/*
 * Routes from a framework Fragment: implicit intents with no matching activity are logged and
 * dropped, others start through the fragment so its onActivityResult receives the result.
 */
package zalridex.router;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import zalridex.base.FinishOptions;
import zalridex.base.IRouteDelegate;

// 使用默认Fragment使用的工具
public class Fragment2RouteDelegate implements IRouteDelegate {
    private Fragment mFragment;

    public Fragment2RouteDelegate(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void route(Intent intent, Bundle options, int requestCode) {
        // Only intents without an explicit component are resolved first.
        if (intent.getComponent() == null
                && mFragment.getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            Log.e("xrouter", "can not resolve intent with action: " + intent.getAction());
            return;
        }

        mFragment.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish(FinishOptions options) {
        // A detached fragment has no activity, so finishing is skipped silently.
        if (mFragment.getActivity() != null)
            FinishHelper.finish(mFragment.getActivity(), options);
    }
}
