/*
 * Wraps a Dialog so that it is both a lifecycle owner and a back-press dispatcher owner. The
 * dialog's own callbacks drive a LifecycleRegistry that is created lazily. Back presses go through
 * an OnBackPressedDispatcher, which falls back to the dialog's default back handling when no
 * callback takes the press.
 */
package androidx.activity

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class ComponentDialog(context: Context, themeResId: Int) : Dialog(context, themeResId),
    LifecycleOwner,
    OnBackPressedDispatcherOwner {

    @Suppress("DEPRECATION")
    final override val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    private var _lifecycleRegistry: LifecycleRegistry? = null

    /**
     * Creates the registry on first use. After onStop clears it, the next call returns a fresh
     * registry in the INITIALIZED state.
     */
    private fun lifecycleRegistry(): LifecycleRegistry {
        if (_lifecycleRegistry == null) {
            _lifecycleRegistry = LifecycleRegistry(this)
        }
        return _lifecycleRegistry!!
    }

    final override fun getLifecycle(): Lifecycle = lifecycleRegistry()

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        onBackPressedDispatcher.f()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, system back gestures reach the dispatcher through the dialog's
            // OnBackInvokedDispatcher.
            onBackPressedDispatcher.setOnBackInvokedDispatcher(onBackInvokedDispatcher)
        }
        lifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        // The ON_RESUME event moves the registry straight to RESUMED, with the dialog's start as
        // the trigger.
        lifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStop() {
        lifecycleRegistry().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Clearing the registry after ON_DESTROY means a dialog shown again gets a new lifecycle
        // instead of a destroyed one.
        _lifecycleRegistry = null
        super.onStop()
    }
}
