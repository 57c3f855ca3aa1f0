package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Stand-in for the parts of the Android platform that Robolectric leaves to its host: it creates
 * the manifest's Picasso provider, and runs the main looper while answers come from background
 * threads.
 */
public class Host {

    public static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Runs the main looper until the condition holds, for about ten seconds at most, then a little
     * longer, so that the views lay out what came.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Robolectric's main looper runs delayed tasks only as idleFor advances its clock, whereas
        // a device's looper runs on its own time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The list of a tab that MainActivity's ViewPager has created. */
    public static RecyclerView tabList(MainActivity activity, int tab) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
                .getView().findViewById(R.id.recyclerView);
    }
}
