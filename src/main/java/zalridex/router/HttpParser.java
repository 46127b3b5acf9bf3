/*
 * Turns an http or https target into an explicit Intent for the route table's web page activity,
 * URL in the "url" extra; other targets, or no registered page, give null.
 */
package zalridex.router;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

class HttpParser implements Parser {
    private RouteTableParser mRouteTableParser;

    public HttpParser(RouteTableParser routeTableParser) {
        this.mRouteTableParser = routeTableParser;
    }

    @Override
    public Intent parse(Context context, String targetPage) {
        if ((targetPage.startsWith("http://") || targetPage.startsWith("https://"))
                && mRouteTableParser.getWebPage() != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(RouteManger.getPackageName(), mRouteTableParser.getWebPage()));
            intent.putExtra("url", targetPage);
            return intent;
        } else {
            return null;
        }
    }
}
