package messaging;

import android.content.Intent;

public interface NewIntentListener {
    /**
     * Receives a newly delivered Intent; the boolean reports whether this listener handled it.
     */
    boolean onNewIntent(Intent intent);
}
