/*
 * Contract for a component bound to an Activity through a holder and its Lifecycle. It receives
 * forwarded lifecycle callbacks, new intents and state saves, and the activity-result and
 * permission-result callbacks each return a boolean.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import component.ActivityHolder;

public interface ActivityAware {

    void attachActivity(ActivityHolder<Activity> activityHolder, Lifecycle lifecycle);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onStart();

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
