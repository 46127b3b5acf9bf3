/*
 * Hands the application to RouteManger.setup when the process starts, before any activity runs.
 */
package zalridex.router.example;

import android.app.Application;

import zalridex.router.RouteManger;

public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RouteManger.setup(this);
    }
}
