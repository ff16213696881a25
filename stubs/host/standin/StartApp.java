// Starts the app under Robolectric (its host here) with the stand-ins, doing the host's part: a
// device id, the web and Dropbox stand-ins, StartActivity followed into GMainActivity as Android
// would, then each category picked in the drawer and what each tab shows printed. Run: see README.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.others.DropboxClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static final File WORK = new File(WebStandIn.SITES.getParentFile().getParentFile(), "target/standin");

    /** StartActivity followed into GMainActivity, on a device with an id. */
    public static GMainActivity launch() {
        return (GMainActivity) launchController().get();
    }

    public static ActivityController<? extends Activity> launchController() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b768");
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until no tab is refreshing and the rows stay the same for a second. */
    public static void settle(GMainActivity main) throws InterruptedException {
        String last = "";
        for (long stable = 0, end = System.currentTimeMillis() + 30000; stable < 1000 && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(main.getMainLooper()).idle();
            String now = tabs(main);
            stable = now.equals(last) && !now.contains("(refreshing)") ? stable + 100 : 0;
            last = now;
        }
    }

    /** The view of the tab at a position. */
    public static View page(GMainActivity main, int tab) {
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        return ((android.support.v4.app.FragmentPagerAdapter) pages).getItem(tab).getView();
    }

    /** The view a list shows for a row, bound to its item. */
    public static View row(RecyclerView list, int row) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        return holder.itemView;
    }

    /** What each tab shows: its name, then the title and time of each row. */
    public static String tabs(GMainActivity main) {
        StringBuilder out = new StringBuilder();
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            View page = page(main, i);
            RecyclerView list = page.findViewById(R.id.my_recycler_view);
            RecyclerView.Adapter adapter = list.getAdapter();
            out.append("  [").append(pages.getPageTitle(i)).append("] ").append(adapter.getItemCount()).append(" rows")
                    .append(((SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout)).isRefreshing() ? " (refreshing)" : "")
                    .append(page.findViewById(R.id.tvError).getVisibility() == View.VISIBLE ? " (error shown)" : "").append('\n');
            for (int row = 0; row < adapter.getItemCount(); row++) {
                View item = row(list, row);
                TextView time = item.findViewById(R.id.tvTime);
                out.append("    ").append(((TextView) item.findViewById(R.id.tvTitle)).getText())
                        .append(time == null ? "" : "  (" + time.getText() + ")").append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void run() throws Exception {
        WebStandIn web = WebStandIn.start(new File(WORK, "push"));
        DropboxClientFactory.requestor = new DropboxStandIn(new File(WORK, "dropbox"));
        try {
            GMainActivity main = launch();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            for (int i = 0; i < drawer.getMenu().size(); i++) {
                MenuItem category = drawer.getMenu().getItem(i);
                if (i > 0)
                    drawer.getMenu().performIdentifierAction(category.getItemId(), 0);
                settle(main);
                System.out.println("Category " + category.getTitle() + "  (title: " + main.getSupportActionBar().getTitle() + ")");
                System.out.print(tabs(main));
            }
        } finally {
            web.stop();
        }
    }
}
