package zalridex.base;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the router's own activities.
 */
public class EllaBaseActivity extends FragmentActivity {
}
