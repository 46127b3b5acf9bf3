package zalridex.router.annotation;

import java.util.Map;

/**
 * A route module in the package zalridex.router.processor. It may also declare a static String
 * field sWebPage, the class name of the page that opens http and https addresses.
 */
public interface Module {
    /**
     * Puts this module's routes into the table, keyed by route.
     */
    void collect(Map<String, RouteM> map);
}
