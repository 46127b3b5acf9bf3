/*
 * Static entry point that turns a Router request into an Intent and starts it. setup must run
 * first: it keeps the application context and package name the parsers use and registers
 * ActivityManager. route takes the first non-null Intent from the route-table, class-name, http
 * and custom-URI parsers in that order and reports failure to the router's or the global callback.
 * Requests expecting a result go through an invisible delegate fragment added to the showing
 * activity; others go to the caller's IRouteDelegate, optionally followed by finishing the caller.
 */
package zalridex.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import zalridex.base.IRouteDelegate;
import zalridex.router.delegate.RequestDelegateFragment;
import zalridex.router.delegate.RequestDelegateFrameworkFragment;

import java.util.HashMap;

/**
 * 关于资源管理，Fragment 只用一个，不用创建新的，只有没有的情况下才用重新创建；
 * xrouter
 * 路由管理入口
 */
public class RouteManger {

    /**
     * Delegate fragments added but not yet committed, keyed by their FragmentManager: until the
     * transaction runs findFragmentByTag cannot see them, so a second quick request reuses this
     * entry instead of adding another delegate.
     */
    private static final HashMap<FragmentManager, RequestDelegateFragment> pendingSupportFragment = new HashMap<>();
    private static final HashMap<android.app.FragmentManager, RequestDelegateFrameworkFragment> pendingFragment = new HashMap<>();
    private static final int REMOVE_FRAGMENT = 1;
    private static final int REMOVE_SUPPORT_FRAGMENT = 2;
    /**
     * On the main looper; the removal message is sent after the commit request, so a cache entry
     * lives until the queued transaction has had its turn.
     */
    private static Handler HANDLER = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REMOVE_FRAGMENT:
                    pendingFragment.remove(msg.obj);
                    break;
                case REMOVE_SUPPORT_FRAGMENT:
                    pendingSupportFragment.remove(msg.obj);
                    break;
            }
            return true;
        }
    });
    private static final String FRAGMENT_TAG = "zalridex.router.fragment";
    /**
     * Used by RouteTableParser when a fragment route names no container;
     * setDefaultContainerForFragment replaces it.
     */
    private static String sDefaultContainerForFragment = "zalridex.router.DefaultFragmentContainerActivity";
    private static Context sContext;
    private static RouterCallback sRouterCallback;
    /**
     * Built lazily by checkParsers; index 3 must stay the UriParser because setCustomScheme casts
     * it.
     */
    private static Parser[] sParsers;
    private static String sPackageName;

    public static void setup(Application application) {
        sContext = application;
        application.registerActivityLifecycleCallbacks(ActivityManager.getInstance());

        RouteManger.sPackageName = application.getPackageName();
    }

    public static void setRouterCallback(RouterCallback routerCallback) {
        RouteManger.sRouterCallback = routerCallback;
    }

    public static void setDefaultContainerForFragment(String activity) {
        RouteManger.sDefaultContainerForFragment = activity;
    }

    public static void setCustomScheme(String scheme) {
        checkParsers();

        UriParser uriParser = (UriParser) sParsers[3];
        uriParser.setScheme(scheme);
    }

    static synchronized void route(IRouteDelegate delegate, Router router) {
        // Parsing uses the application context from setup, not the delegate's context.
        Intent intent = parseIntent(sContext, router.mTargetPage);
        if (intent == null) {
            Log.e("router", "no route to page: " + router.mTargetPage);
            dispatchFailed(router);
            return;
        }

        // These overwrite any flags or action the parser set, so the Router's values are final.
        intent.setFlags(router.flag);
        intent.setAction(router.action);

        if (router.mBundle != null) {
            // Added after parsing, so a Router key named "url" or "wrapper_fragment" replaces the
            // parser's value.
            intent.putExtras(router.mBundle);
        }
        if (router.mResultCallback != null) {
            if (router.mFinishOptions != null) {
                throw new IllegalArgumentException("finish page and result callback can not work at same time");
            }

            // -1 means no code was chosen; with a result callback the launch then uses 9999.
            if (router.requestCode == -1) router.requestCode = 9999;

            Activity activity = ActivityManager.getInstance().getShowingActivity();
            // With no usable showing activity the request does nothing, and no failure callback
            // runs.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (activity instanceof FragmentActivity) {
                    RequestDelegateFragment fragment = getSupportFragment(((FragmentActivity) activity).getSupportFragmentManager());
                    fragment.route(intent, router.requestCode, router.mOptions, router.mResultCallback);
                } else {
                    RequestDelegateFrameworkFragment delegateFrameworkFragment = getFrameworkFragment(activity.getFragmentManager());
                    delegateFrameworkFragment.route(intent, router.requestCode, router.mOptions, router.mResultCallback);
                }
            }
        } else {
            // 正常调用Activity
            delegate.route(intent, router.mOptions, router.requestCode);
            if (router.mFinishOptions != null) {
                // Finishing runs after the launch request so the caller starts the next page
                // before it closes.
                delegate.finish(router.mFinishOptions);
            }
        }
    }

    // 调用不同协议的形式来进行处理
    private static Intent parseIntent(Context context, String targetPage) {
        checkParsers();

        Intent intent = null;
        // First non-null Intent wins; a NullPointerException from a parser is swallowed and the
        // next one is tried, and if all fail the result is null.
        for (Parser parser : sParsers) {
            try {
                intent = parser.parse(context, targetPage);
                if (intent != null)
                    break;
            } catch (NullPointerException ignored) {
            }
        }

        return intent;
    }

    private static void checkParsers() {
        if (sParsers == null) {
            sParsers = new Parser[4];
            sParsers[0] = new RouteTableParser();
            sParsers[1] = new ClassParser();
            // HttpParser and UriParser share the RouteTableParser instance, so they see the table
            // and web page it loads.
            sParsers[2] = new HttpParser((RouteTableParser) sParsers[0]);
            sParsers[3] = new UriParser(null, (RouteTableParser) sParsers[0]);
        }
    }

    private static void dispatchFailed(Router router) {
        // The router's own callback takes precedence; the global one is used only without it, and
        // with neither only the log remains.
        if (router.mRouterCallback != null) {
            router.mRouterCallback.onFailed(router.mTargetPage, router);
        } else if (sRouterCallback != null) {
            sRouterCallback.onFailed(router.mTargetPage, router);
        }
    }

    static String getPackageName() {
        return sPackageName;
    }

    static String getFragmentContainer() {
        return sDefaultContainerForFragment;
    }

    /**
     * 获取中间层Fragment
     *
     * @param fragmentManager 所在Activity的FragmentManager
     * @return 用于接收结果的中间层Fragment
     */
    private static RequestDelegateFragment getSupportFragment(FragmentManager fragmentManager) {
        synchronized (pendingSupportFragment) {
            // Lookup order: pending cache, then the tag in the manager, and only then a new
            // delegate fragment.
            RequestDelegateFragment delegateFragment = pendingSupportFragment.get(fragmentManager);
            if (delegateFragment != null) {
                return delegateFragment;
            }

            delegateFragment = (RequestDelegateFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (delegateFragment == null) {
                System.out.println("create container support fragment:" + fragmentManager.toString());
                delegateFragment = new RequestDelegateFragment();
                pendingSupportFragment.put(fragmentManager, delegateFragment);
                // commitAllowingStateLoss lets the add go through even after the activity saved
                // its state.
                fragmentManager.beginTransaction().add(delegateFragment, FRAGMENT_TAG).commitAllowingStateLoss();

                HANDLER.sendMessage(Message.obtain(HANDLER, REMOVE_SUPPORT_FRAGMENT, fragmentManager));
            }
            return delegateFragment;
        }
    }

    private static RequestDelegateFrameworkFragment getFrameworkFragment(android.app.FragmentManager fragmentManager) {
        synchronized (pendingFragment) {
            // Same cache, tag and creation order as getSupportFragment, for framework
            // FragmentManagers.
            RequestDelegateFrameworkFragment delegateFragment = pendingFragment.get(fragmentManager);
            if (delegateFragment != null) {
                return delegateFragment;
            }

            delegateFragment = (RequestDelegateFrameworkFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
            if (delegateFragment == null) {
                delegateFragment = new RequestDelegateFrameworkFragment();
                pendingFragment.put(fragmentManager, delegateFragment);
                fragmentManager.beginTransaction().add(delegateFragment, FRAGMENT_TAG).commitAllowingStateLoss();

                HANDLER.sendMessage(Message.obtain(HANDLER, REMOVE_FRAGMENT, fragmentManager));
            }
            return delegateFragment;
        }
    }
}
