package analytics;

import com.lenovo.lps.reaper.sdk.db.Event;

import java.util.ArrayList;
import java.util.List;

import app.telemetry.ReaperAppManager;
import storage.StorageManager;

/** Reads the Event rows back from the app's database (greenDAO) while the SDK's tasks run. */
public final class AnalyticsRows {
    /** The SDK keeps its state in singletons: a new test starts it again on a fresh app. */
    static void freshStart() {
        ReaperAppManager.getInstance().initialized = false;
        ReaperAppManager.getInstance().setCurrentActivity(null);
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

    /** The example run's last lines: every stored event row, once the SDK's tasks stop adding rows. */
    public static void print() throws InterruptedException {
        if (StorageManager.getInstance().getEventDatabase() == null) {
            return;
        }
        long end = System.currentTimeMillis() + 20000;
        for (int count = -1, stable = 0; stable < 30 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            stable = count == (count = all()) ? stable + 1 : 0;
        }
        System.out.println("analytics rows (vendor_reaper.db, Event table):");
        for (Event event : StorageManager.getInstance().getEventDatabase().loadEvents()) {
            String label = String.valueOf(event.getLabel()).replace('\n', ' ');
            System.out.println("  " + event.getCategory() + " | " + event.getAction() + " | "
                    + label.substring(0, Math.min(label.length(), 60))
                    + " | " + event.getValue() + " | " + event.getPrio() + " | " + event.getParam());
        }
    }

    static int all() {
        return StorageManager.getInstance().getEventDatabase().loadEvents().length;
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
