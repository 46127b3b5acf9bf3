/*
 * Route table the tests resolve against, placed in zalridex.router.processor where route modules
 * live.
 */
package zalridex.router.processor;

import java.util.Map;

import zalridex.router.annotation.Module;
import zalridex.router.annotation.RouteM;
import zalridex.router.example.Pages;

/**
 * The example app's route table, as a route module in zalridex.router.processor.
 */
public class ExampleModule implements Module {
    /**
     * Read as the module's web page, the activity tests expect for http and https addresses.
     */
    public static String sWebPage = Pages.WebActivity.class.getName();

    @Override
    public void collect(Map<String, RouteM> map) {
        // Two keys lead to the same page; an empty container means the default one.
        map.put("detail", new RouteM(Pages.DetailActivity.class.getName(), ""));
        map.put("user/detail", new RouteM(Pages.DetailActivity.class.getName(), ""));
        map.put("user/fragment", new RouteM(Pages.UserFragment.class.getName(), ""));
        map.put("note/fragment", new RouteM(Pages.NoteFragment.class.getName(), ""));
        // The only route naming its own container, so user/profile opens UserContainerActivity.
        map.put("user/profile", new RouteM(Pages.UserFragment.class.getName(), Pages.UserContainerActivity.class.getName()));
    }
}
