/*
 * Builds one navigation request through chained setters that fill package-visible fields (target,
 * flags, request code, action, extras, activity options, finish options and two kinds of
 * callback), then hands itself to RouteManger.route together with a route delegate. go(Object)
 * turns the caller into that delegate; go() reuses whatever delegate is already stored. Each
 * setter returns the same instance, so calls can be chained in any order before go. The static
 * helpers act on the activity that ActivityManager reports as showing.
 */
package zalridex.router;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import zalridex.base.FinishOptions;
import zalridex.base.IRouteDelegate;
import zalridex.router.delegate.ActivityResultCallback;
import zalridex.router.delegate.ActivityResultCallbackSimple;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class Router {

    /**
     * Target page name; the Class overload of page stores the fully qualified class name here.
     */
    String mTargetPage;
    int flag;
    /**
     * Stays -1 until requestCode is called.
     */
    int requestCode = -1;
    String action;
    Bundle mBundle;
    Bundle mOptions;
    FinishOptions mFinishOptions;
    RouterCallback mRouterCallback;

    /**
     * Holds either an ActivityResultCallback or an ActivityResultCallbackSimple; the two result
     * overloads overwrite each other, so the last call wins.
     */
    Object mResultCallback;

    IRouteDelegate mRouteDelegate;

    /**
     * The order of checks matters: an IRouteDelegate is used as is, and an Activity matches the
     * Context branch. Any other object, including null, throws IllegalArgumentException.
     */
    private IRouteDelegate get(Object obj) {
        if (obj instanceof IRouteDelegate) {
            return (IRouteDelegate) obj;
        } else if (obj instanceof Context) {
            return new ContextRouteDelegate((Context) obj);
        } else if (obj instanceof View) {
            return new ContextRouteDelegate(((View) obj).getContext());
        } else if (obj instanceof Fragment) {
            return new FragmentRouteDelegate((Fragment) obj);
        } else if (obj instanceof android.app.Fragment) {
            return new Fragment2RouteDelegate((android.app.Fragment) obj);
        } else {
            throw new IllegalArgumentException("route obj must be one of Activity, Fragment, View or Context");
        }
    }

    public Router(String target) {
        mTargetPage = target;
    }

    /**
     * Copies every setting except the target. Bundles and callbacks are shared by reference, not
     * copied, so a later query on either Router writes into the same extras Bundle.
     */
    public Router(Router root, String path) {
        mTargetPage = path;
        this.flag = root.flag;
        this.requestCode = root.requestCode;
        this.action = root.action;
        this.mBundle = root.mBundle;
        this.mOptions = root.mOptions;
        this.mFinishOptions = root.mFinishOptions;
        this.mResultCallback = root.mResultCallback;
        this.mRouteDelegate = root.mRouteDelegate;
        this.mRouterCallback = root.mRouterCallback;
    }

    public static Router page(Class targetPageName) {
        return new Router(targetPageName.getName());
    }

    public static Router page(String targetPageName) {
        return new Router(targetPageName);
    }

    /**
     * Flags are ORed in and never cleared: flag(A).flag(B) leaves A|B.
     */
    public Router flag(int flag) {
        this.flag |= flag;
        return this;
    }

    @Deprecated
    public Router requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Router action(String action) {
        this.action = action;
        return this;
    }

    public Router result(ActivityResultCallback cb) {
        mResultCallback = cb;
        return this;
    }

    public Router result(ActivityResultCallbackSimple cb) {
        mResultCallback = cb;
        return this;
    }

    public Router finish(FinishOptions options) {
        this.mFinishOptions = options;
        return this;
    }

    public Router callback(RouterCallback cb) {
        mRouterCallback = cb;
        return this;
    }

    /**
     * With no extras yet, the caller's Bundle object itself is adopted, so later query calls write
     * into it. Otherwise its entries are merged in, replacing equal keys.
     */
    public Router extras(Bundle extras) {
        if (null == mBundle) {
            mBundle = extras;
        } else {
            mBundle.putAll(extras);
        }
        return this;
    }

    /**
     * A null Bundle is ignored, but ensureData still creates an empty extras Bundle.
     */
    public Router query(Bundle extras) {
        ensureData();
        if (null != extras) {
            mBundle.putAll(extras);
        }
        return this;
    }

    public Router query(String key, String value) {
        ensureData();
        mBundle.putString(key, value);
        return this;
    }

    public Router query(String key, boolean value) {
        ensureData();
        mBundle.putBoolean(key, value);
        return this;
    }

    public Router query(String key, int value) {
        ensureData();
        mBundle.putInt(key, value);
        return this;
    }

    public Router query(String key, long value) {
        ensureData();
        mBundle.putLong(key, value);
        return this;
    }

    public Router query(String key, Serializable value) {
        ensureData();
        mBundle.putSerializable(key, value);
        return this;
    }

    public Router query(String key, Parcelable value) {
        ensureData();
        mBundle.putParcelable(key, value);
        return this;
    }

    public Router query(String key, ArrayList<? extends Parcelable> value) {
        ensureData();
        mBundle.putParcelableArrayList(key, value);
        return this;
    }

    /**
     * The options are converted to a Bundle at once; calling either overload again replaces the
     * earlier Bundle.
     */
    public Router options(ActivityOptions options) {
        mOptions = options.toBundle();
        return this;
    }

    public Router options(ActivityOptionsCompat options) {
        mOptions = options.toBundle();
        return this;
    }

    public void go(Object obj) {
        mRouteDelegate = get(obj);
        go();
    }

    /**
     * Relies on mRouteDelegate having been set earlier by go(Object) or by the copy constructor.
     */
    public void go() {
        RouteManger.route(mRouteDelegate, this);
    }

    private void ensureData() {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
    }

    /**
     * Does nothing when no activity is reported as showing.
     */
    public static void goBack() {
        Activity activity = ActivityManager.getInstance().getShowingActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public static Activity getTopActivity() {
        return ActivityManager.getInstance().getShowingActivity();
    }
}
