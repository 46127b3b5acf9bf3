/*
 * Example caller that routes two ways: openUser routes by key with an int query and toasts the
 * missing target on failure, and pickNote starts DetailActivity for a result and shows its "note"
 * extra as the title.
 */
package zalridex.router.example;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import zalridex.router.Router;

public class MainActivity extends FragmentActivity {

    public void openUser(int id) {
        Router.page("user/detail")
                .query("id", id)
                .callback((target, router) -> Toast.makeText(this, "no page " + target, Toast.LENGTH_SHORT).show())
                .go(this);
    }

    public void pickNote() {
        Router.page(Pages.DetailActivity.class)
                .result(data -> setTitle(data.getStringExtra("note")))
                .go(this);
    }
}
