/*
 * Immutable pair of class names; the constructor accepts any values, null included, without
 * checking them.
 */
package zalridex.router.annotation;

/**
 * A route table entry.
 */
public class RouteM {
    /**
     * Class name of the target activity or fragment.
     */
    public final String page;
    /**
     * Class name of the activity that holds a fragment page; empty or null for the default one.
     */
    public final String container;

    public RouteM(String page, String container) {
        this.page = page;
        this.container = container;
    }
}
