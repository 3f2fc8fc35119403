package analytics;

import static analytics.AnalyticsRows.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lenovo.lps.reaper.sdk.ReaperActivity;
import com.lenovo.lps.reaper.sdk.ReaperListActivity;
import com.lenovo.lps.reaper.sdk.ReaperTabActivity;
import com.lenovo.lps.reaper.sdk.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An app's screens extend the Reaper base screens: their resume and pause are page views. */
@RunWith(RobolectricTestRunner.class)
public class ReaperActivityTest {
    public static class ScanScreen extends ReaperActivity {
    }

    public static class FileListScreen extends ReaperListActivity {
    }

    public static class TabsScreen extends ReaperTabActivity {
    }

    @Test
    public void resumeAndPauseOfEachBaseScreenArePageViews() throws Exception {
        AnalyticsRows.freshStart();
        List<Class<? extends Activity>> screens = new ArrayList<>();
        screens.add(ScanScreen.class);
        screens.add(FileListScreen.class);
        screens.add(TabsScreen.class);
        for (Class<? extends Activity> screen : screens) {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
        List<String> seen = new ArrayList<>();
        for (Event event : await("__PAGEVIEW__", 6)) {
            seen.add(event.getAction() + " " + (int) event.getValue());
        }
        seen.sort(null);
        assertEquals("[FileListScreen 2, FileListScreen 3, ScanScreen 2, ScanScreen 3, TabsScreen 2, TabsScreen 3]",
                seen.toString());
    }
}
