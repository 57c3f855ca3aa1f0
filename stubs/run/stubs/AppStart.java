package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralvevio.bhojpurigana.R;
import com.ralvevio.bhojpurigana.ui.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: starts the stub web API and MainActivity under Robolectric,
 * prints what each tab shows and writes target/start.png. Run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubApi stub = StubApi.start();
        Host.createProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        Host.waitFor(() -> viewPager.getAdapter() != null);
        System.out.println("Registered as user " + MainActivity.userId);
        for (int tab = viewPager.getAdapter().getCount() - 1; tab >= 0; tab--) {
            viewPager.setCurrentItem(tab, false);
            RecyclerView list = Host.tabList(activity, tab);
            Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            long thumbnailsLoaded = System.currentTimeMillis() + 1500;
            Host.waitFor(() -> System.currentTimeMillis() > thumbnailsLoaded);
            StringBuilder shown = new StringBuilder();
            texts(list, shown);
            System.out.println("Tab \"" + viewPager.getAdapter().getPageTitle(tab) + "\", "
                    + list.getAdapter().getItemCount() + " rows loaded, on screen:" + shown);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of the first tab written to target/start.png");
        stub.stop();
    }

    private static void texts(View view, StringBuilder shown) {
        if (view instanceof TextView) {
            shown.append("\n    ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
