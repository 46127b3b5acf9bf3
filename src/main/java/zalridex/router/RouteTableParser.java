/*
 * Maps route keys to explicit Intents using a table collected from generated Module classes. The
 * first parse loads the module class names, scanning the "zalridex.router.processor" package after
 * PackageUtils reports a new version and caching the list in SharedPreferences, otherwise reading
 * that cache; each module is created reflectively to fill the map. A route to a fragment yields an
 * Intent for its container activity with the fragment class in "wrapper_fragment".
 */
package zalridex.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import zalridex.router.annotation.Module;
import zalridex.router.annotation.RouteM;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.joor.Reflect;
import org.joor.ReflectException;

class RouteTableParser implements Parser {
    /**
     * Null until loaded; once built, even empty, it is never reloaded.
     */
    private HashMap<String, RouteM> mRouteMap;
    private String mWebPage;

    public String getWebPage() {
        return mWebPage;
    }

    @Override
    public Intent parse(Context context, String targetPage) {
        try {
            prepareRouteMap(context);

            RouteM routeM = null;
            if (mRouteMap != null) {
                routeM = mRouteMap.get(targetPage);
            }
            if (routeM == null) {
                return null;
            }

            targetPage = routeM.page;
            Class clazz = Class.forName(targetPage);

            Intent intent = new Intent();

            if (androidx.fragment.app.Fragment.class.isAssignableFrom(clazz)
                    || android.app.Fragment.class.isAssignableFrom(clazz)
                    || isXFragment(clazz)) {
                String fragmentName = targetPage;
                // An empty container falls back to the default, e.g.
                // "zalridex.router.DefaultFragmentContainerActivity" unless replaced.
                targetPage = TextUtils.isEmpty(routeM.container) ? RouteManger.getFragmentContainer() : routeM.container;

                // These exceptions are not caught here or in RouteManger.parseIntent, so they
                // reach the route caller.
                if (targetPage == null) {
                    throw new IllegalArgumentException("fragment container is not exist");
                }
                if (!exist(targetPage)) {
                    throw new IllegalArgumentException("fragment container " + targetPage + " is not exist");
                }
                intent.putExtra("wrapper_fragment", fragmentName);
            }

            intent.setComponent(new ComponentName(RouteManger.getPackageName(), targetPage));
            return intent;
        } catch (ReflectException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void prepareRouteMap(Context context) {
        if (mRouteMap != null) {
            return;
        }

        try {
            SharedPreferences preferences = context.getSharedPreferences("esp_router", Context.MODE_PRIVATE);

            Set<String> value;

            if (PackageUtils.isNewVersion(context)) {
                value = ClassUtils.getFileNameByPackageName(context, "zalridex.router.processor");
                // An empty scan keeps the old stored list, but the version is still marked updated
                // and this run's map is empty.
                if (!value.isEmpty()) {
                    preferences.edit().putStringSet("router_table", value).apply();

                }
                PackageUtils.updateVersion(context);
            } else {
                value = new HashSet<>(preferences.getStringSet("router_table", new HashSet<String>()));
            }

            // Created only after a list was read, so when one of the caught exceptions occurs the
            // map stays null and the next parse tries again.
            mRouteMap = new HashMap<>();
            Iterator<String> iterator = value.iterator();
            while (iterator.hasNext()) {
                String clazz = iterator.next();
                try {
                    // A module that fails to load or collect is skipped; the rest still fill the
                    // map.
                    Module module = Reflect.on(clazz).create().get();
                    module.collect(mRouteMap);

                    if (mWebPage == null) {
                        mWebPage = Reflect.on(module).field("sWebPage").get();
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException | InterruptedException | IOException ignored) {
        }
    }

    private static boolean exist(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean isXFragment(Class clazz) {
        try {
            // Looked up by name, so false is returned instead of failing when that class is
            // absent.
            return Reflect.on("androidx.fragment.app.Fragment").type().isAssignableFrom(clazz);
        } catch (ReflectException e) {
            return false;
        }
    }
}
