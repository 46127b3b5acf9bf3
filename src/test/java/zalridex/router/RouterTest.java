/*
 * Drives the router under Robolectric: each test launches activities through ActivityController,
 * routes with Router.page(...).go(...), then reads the intent the shadow recorded as started.
 * Before each test the static sParsers field of RouteManger is cleared by reflection so the route
 * table is built again, and after each test live activities are destroyed and the static failure
 * callback and default container are restored, so no test sees another's settings. Route keys come
 * from ExampleModule, and the ShadowDexFile stub makes the class scan see the class path.
 */
package zalridex.router;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalridex.base.FinishOptions;
import zalridex.router.delegate.SimpleActivityResultCallback;
import zalridex.router.example.MainActivity;
import zalridex.router.example.Pages.DetailActivity;
import zalridex.router.example.Pages.NoteFragment;
import zalridex.router.example.Pages.UserContainerActivity;
import zalridex.router.example.Pages.UserFragment;
import zalridex.router.example.Pages.WebActivity;
import zalridex.router.processor.ExampleModule;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * Every activity started through launch is kept here so the teardown can destroy it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Targets handed to per-router failure callbacks, in call order; tests compare it with the
     * exact list of failed routes.
     */
    private final List<String> failed = new ArrayList<>();

    /**
     * Also called in the middle of a test to act as a fresh process while the SharedPreferences
     * cache stays, so the next lookup has to come from that cache.
     */
    @Before
    public void newProcess() {
        // Static state outlives a test; a new process builds its parsers, and so its route table, anew.
        Reflect.onClass(RouteManger.class).set("sParsers", null);
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            // Tests that destroy their own controller are skipped, so no lifecycle step runs twice
            // on one activity.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Both settings are static; restoring DefaultFragmentContainerActivity keeps fragment
        // routes in later tests opening the default container.
        RouteManger.setRouterCallback(null);
        RouteManger.setDefaultContainerForFragment(DefaultFragmentContainerActivity.class.getName());
    }

    private <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        // setup() moves the activity through create, start and resume; a null intent gives
        // Robolectric's default one.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        return controller;
    }

    private <T extends Activity> T start(Class<T> activity) {
        return launch(activity, null).get();
    }

    private static Intent next(Activity activity) {
        // Removes and returns the oldest recorded start, or null when nothing was started, which
        // the failed-route test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String page(Intent intent) {
        // Needs an explicit component; an intent with none would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void setupKeepsThePackageAndTheSettingsChangeHowRoutesResolve() {
        MainActivity activity = start(MainActivity.class);
        // Set after the activity starts, so the fragment route below must pick up the changed
        // default container.
        RouteManger.setDefaultContainerForFragment(UserContainerActivity.class.getName());

        Router.page("user/fragment").go(activity);

        Intent started = next(activity);
        assertEquals(activity.getPackageName(), started.getComponent().getPackageName());
        assertEquals(UserContainerActivity.class.getName(), page(started));
    }

    @Test
    public void extrasFlagsActionOptionsAndRequestCodeReachTheStartedIntent() {
        MainActivity activity = start(MainActivity.class);
        Bundle extras = new Bundle();
        extras.putString("from", "main");

        // query("id", 7) is read back with getIntExtra, so the int type is kept; the two flags
        // must arrive OR-ed together.
        Router.page(DetailActivity.class).extras(extras).query("id", 7)
                .flag(Intent.FLAG_ACTIVITY_SINGLE_TOP).flag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .action("show").options(ActivityOptions.makeBasic()).requestCode(3).go(activity);

        // A request code makes the start go through startActivityForResult, so it is read from the
        // for-result queue together with its options.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), page(started.intent));
        assertEquals("main", started.intent.getStringExtra("from"));
        assertEquals(7, started.intent.getIntExtra("id", 0));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.intent.getFlags());
        assertEquals("show", started.intent.getAction());
        assertEquals(3, started.requestCode);
        assertNotNull(started.options);
    }

    @Test
    public void applicationContextsAndFragmentsStartPagesToo() {
        MainActivity activity = start(MainActivity.class);

        Router.page(DetailActivity.class).go(activity.getApplication());
        // A start from the Application is recorded on the application's shadow, not on the
        // activity's.
        Intent fromApplication = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), page(fromApplication));
        // assertEquals on the whole flag word checks that FLAG_ACTIVITY_NEW_TASK is the only flag
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApplication.getFlags());

        UserFragment fragment = new UserFragment();
        // commitNow attaches the fragment before go, so its start is recorded on the host
        // activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "user").commitNow();
        Router.page(WebActivity.class).go(fragment);
        assertEquals(WebActivity.class.getName(), page(next(activity)));

        NoteFragment note = new NoteFragment();
        activity.getFragmentManager().beginTransaction().add(note, "note").commitNow();
        Router.page(WebActivity.class).go(note);
        assertEquals(WebActivity.class.getName(), page(next(activity)));

        // Any object that is not a context or fragment is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Router.page(WebActivity.class).go("not a page"));
    }

    @Test
    public void aKeyOpensItsPageFromTheScanThenFromTheCache() {
        MainActivity activity = start(MainActivity.class);
        activity.openUser(7);
        Intent started = next(activity);
        assertEquals(DetailActivity.class.getName(), page(started));
        assertEquals(7, started.getIntExtra("id", 0));

        SharedPreferences cache = activity.getSharedPreferences("esp_router", Context.MODE_PRIVATE);
        // The cached set holds exactly one name, ExampleModule's, under "router_table" in the same
        // "esp_router" file PackageUtils writes "app_version" to.
        assertEquals(Collections.singleton(ExampleModule.class.getName()), cache.getStringSet("router_table", null));

        // The same version reads the module names from the cache, and scans nothing.
        newProcess();
        Router.page("detail").go(activity);
        assertEquals(DetailActivity.class.getName(), page(next(activity)));

        // commit writes at once, so the empty module list is in place before the next lookup; with
        // no module, "detail" must fail and reach the callback.
        cache.edit().putStringSet("router_table", Collections.<String>emptySet()).commit();
        newProcess();
        Router.page("detail").callback((target, router) -> failed.add(target)).go(activity);
        assertEquals(Collections.singletonList("detail"), failed);
    }

    @Test
    public void aFragmentPageShowsInTheDefaultContainerWithTheExtrasAsArguments() {
        MainActivity activity = start(MainActivity.class);
        // The int query must come back as an int argument of the fragment shown by the container.
        Router.page("user/fragment").query("id", 7).go(activity);
        Intent started = next(activity);
        assertEquals(DefaultFragmentContainerActivity.class.getName(), page(started));

        DefaultFragmentContainerActivity container = launch(DefaultFragmentContainerActivity.class, started).get();
        // R.id.container is where the test expects the container to put the fragment.
        androidx.fragment.app.Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof UserFragment);
        assertEquals(7, shown.getArguments().getInt("id"));

        Router.page("user/fragment").flag(Intent.FLAG_ACTIVITY_NEW_TASK).go(activity);
        Intent newTask = next(activity);
        // The same route with FLAG_ACTIVITY_NEW_TASK gives an intent the container refuses while
        // being built.
        assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(DefaultFragmentContainerActivity.class, newTask).setup());
    }

    @Test
    public void aFrameworkFragmentPageAndARoutesOwnContainer() {
        MainActivity activity = start(MainActivity.class);
        Router.page("note/fragment").go(activity);
        DefaultFragmentContainerActivity container = launch(DefaultFragmentContainerActivity.class, next(activity)).get();
        // NoteFragment is a framework fragment, so it is looked up through getFragmentManager, not
        // the support manager.
        assertTrue(container.getFragmentManager().findFragmentById(R.id.container) instanceof NoteFragment);

        Router.page("user/profile").go(activity);
        // user/profile names UserContainerActivity in its RouteM, so that activity starts instead
        // of the default container.
        assertEquals(UserContainerActivity.class.getName(), page(next(activity)));

        RouteManger.setDefaultContainerForFragment("zalridex.router.NoSuchContainer");
        // The failure comes at go, since no class of that name exists.
        assertThrows(IllegalArgumentException.class, () -> Router.page("user/fragment").go(activity));
    }

    @Test
    public void aWebAddressOpensTheModulesWebPage() {
        MainActivity activity = start(MainActivity.class);
        // The full address, not only its path, must arrive in the "url" extra of the module's
        // sWebPage activity.
        Router.page("https://example.org/help").go(activity);

        Intent started = next(activity);
        assertEquals(WebActivity.class.getName(), page(started));
        assertEquals("https://example.org/help", started.getStringExtra("url"));
    }

    @Test
    public void aCustomSchemeUriOpensHostAndPathWithItsQuery() {
        MainActivity activity = start(MainActivity.class);
        // Host plus path gives the key "user/detail"; the query value x=1 arrives as the string
        // "1", unlike the int from query("id", 7).
        Router.page("app://user/detail?x=1").go(activity);
        Intent started = next(activity);
        assertEquals(DetailActivity.class.getName(), page(started));
        assertEquals("1", started.getStringExtra("x"));

        RouteManger.setCustomScheme("app");
        // After setCustomScheme("app") another scheme does not resolve, and the callback gets the
        // whole address as its target.
        Router.page("other://user/detail").callback((target, router) -> failed.add(target)).go(activity);
        assertEquals(Collections.singletonList("other://user/detail"), failed);
        Router.page("app://detail").go(activity);
        assertEquals(DetailActivity.class.getName(), page(next(activity)));
    }

    @Test
    public void finishForwardsTheResultThenFinishes() {
        DetailActivity activity = start(DetailActivity.class);
        Intent data = new Intent().putExtra("note", "n1");

        // The forward shape of FinishOptions: the next page starts, then the result is set and the
        // activity finishes.
        Router.page(WebActivity.class).finish(new FinishOptions(Activity.RESULT_OK, data)).go(activity);

        assertEquals(WebActivity.class.getName(), page(next(activity)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // assertSame checks that the very data instance passed in is set as the result, not a
        // copy.
        assertSame(data, shadowOf(activity).getResultIntent());
    }

    @Test
    public void aFragmentActivityGetsTheResultThroughItsDelegateFragment() {
        MainActivity activity = start(MainActivity.class);
        activity.pickNote();
        // Idling the main looper lets posted work run before the started intent is read; without
        // it the queue may still be empty.
        shadowOf(getMainLooper()).idle();

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), page(started.intent));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("note", "n1"));
        // The result callback in MainActivity.pickNote put the "note" extra into the title.
        assertEquals("n1", activity.getTitle());

        // A result callback together with a finish is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Router.page(DetailActivity.class)
                .result(data -> { }).finish(new FinishOptions(false)).go(activity));
    }

    @Test
    public void aPlainActivityGetsTheResultThroughItsFrameworkDelegateFragment() {
        DetailActivity activity = start(DetailActivity.class);
        List<Intent> cancelled = new ArrayList<>();
        Router.page(WebActivity.class).result(new SimpleActivityResultCallback() {
            @Override
            public void onResultCancel(Intent data) {
                cancelled.add(data);
            }
        }).go(activity);
        // Same as above: the start only shows up after the main looper runs its pending work.
        shadowOf(getMainLooper()).idle();

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so 9999 must arrive there whatever a fragment host
        // puts above them.
        assertEquals(9999, started.requestCode & 0xffff);
        Intent data = new Intent();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, data);
        // RESULT_CANCELED must reach onResultCancel with the same data instance, once.
        assertEquals(Collections.singletonList(data), cancelled);
    }

    @Test
    public void aFailedRouteCallsTheRoutersCallbackElseTheGlobalOne() {
        MainActivity activity = start(MainActivity.class);
        List<String> global = new ArrayList<>();
        RouteManger.setRouterCallback((target, router) -> global.add(target));

        // A per-router callback takes the failure alone; the global one stays silent.
        Router.page("no/such/page").callback((target, router) -> failed.add(target)).go(activity);
        assertEquals(Collections.singletonList("no/such/page"), failed);
        assertTrue(global.isEmpty());

        // Without a per-router callback the global one hears the target, and nothing is started.
        Router.page("no/such/page").go(activity);
        assertEquals(Collections.singletonList("no/such/page"), global);
        assertNull(next(activity));
    }

    @Test
    public void aDerivedRouterReusesTheRootsSettingsAndDelegate() {
        MainActivity activity = start(MainActivity.class);
        Router root = Router.page(DetailActivity.class).query("id", 7).action("show");
        root.go(activity);
        // Drops the root's own start, so the next read sees only the derived router's intent.
        next(activity);

        // go() without a context must reuse the root's delegate, query and action.
        new Router(root, WebActivity.class.getName()).go();

        Intent started = next(activity);
        assertEquals(WebActivity.class.getName(), page(started));
        assertEquals(7, started.getIntExtra("id", 0));
        assertEquals("show", started.getAction());
    }

    @Test
    public void goBackFinishesTheTopActivity() {
        DetailActivity activity = start(DetailActivity.class);
        assertSame(activity, Router.getTopActivity());

        // goBack acts on whatever getTopActivity returned, here the one resumed activity.
        Router.goBack();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitListenerHearsFiveSecondsAfterTheLastActivityIsGone() {
        ActivityController<DetailActivity> controller = launch(DetailActivity.class, null);
        List<String> exits = new ArrayList<>();
        ActivityManager.setListener(() -> exits.add("exit"));

        controller.pause().stop().destroy();
        // At 4999 ms after the last destroy the listener must not have fired; one more millisecond
        // makes 5000 and it fires once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(exits.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, exits.size());

        // A finishing activity leaves at pause and again at destroy; the exit is heard once.
        controller = launch(DetailActivity.class, null);
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds after the second round only one more exit is heard, so the total is 2, not
        // 3.
        assertEquals(2, exits.size());
    }

    @Test
    public void theResumeCallbackIsCalledOnceWithTheNextActivityResumed() {
        ActivityController<DetailActivity> controller = launch(DetailActivity.class, null);
        controller.pause();
        List<Activity> resumed = new ArrayList<>();

        ActivityManager.getInstance().setCallback(resumed::add);
        // Set while the activity is paused, the callback is not called at once.
        assertTrue(resumed.isEmpty());
        controller.resume().pause().resume();
        // The next resume calls it; the pause and resume after that add nothing, so it runs once.
        assertEquals(Collections.singletonList(controller.get()), resumed);

        ActivityManager.getInstance().setCallback(resumed::add);
        // Set again while the activity is resumed, it is called at once, giving 2 entries.
        assertEquals(2, resumed.size());
    }
}
