/*
 * Route targets for the tests: two plain activities, an androidx and a framework fragment, and a
 * container subclass a route can name instead of the default container.
 */
package zalridex.router.example;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import zalridex.router.DefaultFragmentContainerActivity;

/**
 * The pages that the example app routes to.
 */
public class Pages {
    public static class DetailActivity extends Activity {
    }

    public static class WebActivity extends Activity {
    }

    public static class UserFragment extends Fragment {
    }

    public static class NoteFragment extends android.app.Fragment {
    }

    public static class UserContainerActivity extends DefaultFragmentContainerActivity {
    }
}
