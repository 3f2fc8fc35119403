package androidx.activity

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class f_2(context: Context, themeResId: Int) : Dialog(context, themeResId),
    LifecycleOwner,
    OnBackPressedDispatcherOwner {

    @Suppress("DEPRECATION")
    final override val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    private var b: LifecycleRegistry? = null

    /**
     * The registry is created on first use and again after onStop has cleared it.
     */
    private fun b(): LifecycleRegistry {
        if (b == null) {
            b = LifecycleRegistry(this)
        }
        return b!!
    }

    final override fun getLifecycle(): Lifecycle = b()

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        onBackPressedDispatcher.f()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From TIRAMISU on, back events also reach the dispatcher through the system back
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackPressedDispatcher.setOnBackInvokedDispatcher(onBackInvokedDispatcher)
        }
        b().handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        // ON_RESUME moves the registry through STARTED to RESUMED.
        b().handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStop() {
        b().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Dropping the registry means a later getLifecycle returns a fresh one in INITIALIZED.
        b = null
        super.onStop()
    }
}
