/*
 * Hosts one routed fragment whose class name arrives in the "wrapper_fragment" extra. onCreate
 * rejects task-changing flags, loads the class, and adds the fragment to R.id.container through
 * the support or framework FragmentManager according to its base type, with all intent extras as
 * its arguments. After recreation the fragment is found by tag instead of being added again.
 */
package zalridex.router;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import zalridex.base.EllaBaseActivity;

/*
 * 此Activity用来承载路由到的Fragment
 * 且不支持Intent中的以下Flag:
 * 1. FLAG_ACTIVITY_NEW_TASK
 * 2. FLAG_ACTIVITY_BROUGHT_TO_FRONT
 * 3. FLAG_ACTIVITY_CLEAR_TASK
 * 4. FLAG_ACTIVITY_MULTIPLE_TASK
 */
public class DefaultFragmentContainerActivity extends EllaBaseActivity {
    private final String FRAGMENT_TAG = "FragmentWrapperActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_fragment_container);

        // Runs before the fragment class is loaded, so a forbidden flag fails the launch
        // immediately.
        checkFlags();

        String clazz = getIntent().getStringExtra("wrapper_fragment");

        Class fragmentClass;
        try {
            // A missing extra makes clazz null, and Class.forName then throws
            // NullPointerException, not the IllegalArgumentException below.
            fragmentClass = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("fragment class not found: " + clazz, e);
        }

        // The androidx type is tested first; a class matching neither base type ends in the
        // RuntimeException below.
        if (androidx.fragment.app.Fragment.class.isAssignableFrom(fragmentClass)) {
            androidx.fragment.app.Fragment fragment = getFragment(getIntent());
            // On recreation the manager has restored the tagged fragment, so it is already added
            // and the transaction is skipped.
            if (!fragment.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment, FRAGMENT_TAG)
                        .commit();
            }
        } else if (android.app.Fragment.class.isAssignableFrom(fragmentClass)) {
            android.app.Fragment fragment = getFragment2(getIntent());
            if (!fragment.isAdded()) {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fragment, FRAGMENT_TAG)
                        .commit();
            }
        } else {
            throw new RuntimeException("unrecognized fragment type");
        }
    }

    /**
     * Reuses the fragment under FRAGMENT_TAG or instantiates the named class, which needs a public
     * no-argument constructor, with the intent extras as arguments.
     */
    protected androidx.fragment.app.Fragment getFragment(Intent intent) {
        String className = intent.getStringExtra("wrapper_fragment");
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = androidx.fragment.app.Fragment.instantiate(this, className, intent.getExtras());
        }
        return fragment;
    }

    protected android.app.Fragment getFragment2(Intent intent) {
        String className = intent.getStringExtra("wrapper_fragment");
        android.app.Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = android.app.Fragment.instantiate(this, className, intent.getExtras());
        }
        return fragment;
    }

    private void checkFlags() {
        if (contains(Intent.FLAG_ACTIVITY_NEW_TASK)
                || contains(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                || contains(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                || contains(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)) {
            throw new IllegalArgumentException("flag(s) is not supported");
        }

        if (contains(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                || contains(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                || contains(Intent.FLAG_ACTIVITY_SINGLE_TOP)) {
            Log.w("xrouter", "be careful with these flag(s)");
        }
    }

    private boolean contains(int flag) {
        // True only when every bit of flag is set, e.g. flags of CLEAR_TOP|SINGLE_TOP contain each
        // of the two.
        return (getIntent().getFlags() & flag) == flag;
    }
}
