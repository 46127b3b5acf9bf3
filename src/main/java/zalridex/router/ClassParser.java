/*
 * Treats the target as a fully qualified class name and, if that class loads, returns an explicit
 * Intent for it in the app's package; otherwise null.
 */
package zalridex.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

class ClassParser implements Parser {
    @Override
    public Intent parse(Context context, String targetPage) {
        try {
            Class clazz = Class.forName(targetPage);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(RouteManger.getPackageName(), clazz.getName()));
            return intent;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
