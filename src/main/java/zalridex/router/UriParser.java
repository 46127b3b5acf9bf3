/*
 * Resolves a URI string to an Intent by asking the route table for two keys in turn: the host
 * alone, then the host joined with the path. The first key that yields an Intent wins. Its query
 * parameters are then copied onto the Intent as String extras. Any string that does not start with
 * the configured scheme gives null, unless the scheme is null.
 */
package zalridex.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class UriParser implements Parser {

    private String scheme;
    private RouteTableParser mRouteTableParser;

    public UriParser(String scheme, RouteTableParser routeTableParser) {
        this.scheme = scheme;
        mRouteTableParser = routeTableParser;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public Intent parse(Context context, String path) {
        // A null scheme accepts every path. The scheme test is a plain string prefix check.
        if (scheme == null || path.startsWith(scheme)) {
            Uri uri = Uri.parse(path);
            // The host is tried first. For a URI with host "user" and path "/detail", the keys are
            // "user" and then "user/detail". The second key is only reached when the first yields
            // no Intent.
            String[] keys = new String[]{uri.getHost(), expandHost(uri)};
            for (String key : keys) {
                Intent intent = mRouteTableParser.parse(context, key);
                if (intent != null) {
                    buildParam(intent, uri);
                    return intent;
                }
            }
        }
        return null;
    }

    /**
     * @param uri 扩展uri host部分的参数
     *            1：uri.getHost()==null
     *            ①：getPath()==null ==>return null
     *            ②：getPath()!=null ==>return getPath
     *            2：uri.getHost()!=null
     *            ①：getPath()==null ==>return getHost
     *            ②：getPath()!=null ==>return getHost+getPath (getPath already starts with '/')
     */
    private String expandHost(Uri uri) {
        if (uri.getHost() == null) {
            if (uri.getPath() == null) {
                return null;
            } else {
                return uri.getPath();
            }
        } else if (uri.getPath() == null) {
            return uri.getHost();
        } else {
            return uri.getHost() + uri.getPath();
        }
    }

    /**
     * Each value is stored as a String extra. For a repeated parameter name, getQueryParameter
     * gives only its first value.
     */
    private void buildParam(Intent intent, Uri uri) {
        if (uri.getQueryParameterNames() == null) {
            return;
        }
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
    }
}
