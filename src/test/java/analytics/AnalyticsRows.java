package analytics;

import com.lenovo.lps.reaper.sdk.db.Event;

import java.util.ArrayList;
import java.util.List;

import app.telemetry.ReaperAppManager;
import storage.StorageManager;

/** Reads the Event rows back from the app's database (greenDAO) while the SDK's tasks run. */
final class AnalyticsRows {
    /** The SDK keeps its state in singletons: a new test starts it again on a fresh app. */
    static void freshStart() {
        ReaperAppManager.gReaperAppManager = new ReaperAppManager();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static List<Event> rows(String category) {
        List<Event> found = new ArrayList<>();
        for (Event event : StorageManager.getInstance().getEventDatabase().loadEvents()) {
            if (category.equals(event.getCategory())) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits up to 8 s for at least n rows of the category. */
    static List<Event> await(String category, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        List<Event> found = rows(category);
        while (found.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            found = rows(category);
        }
        return found;
    }

    static Event one(String category, String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        do {
            for (Event event : rows(category)) {
                if (action.equals(event.getAction())) {
                    return event;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
