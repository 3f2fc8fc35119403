package app.restarter

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

/**
 * Private constructor, so create is the only way to build one.
 */
class StateRestarter private constructor(private val owner: SavedStateOwner) {
    private var restored = false

    private val registryController = SavedStateRegistry()

    /**
     * The [SavedStateRegistry] of this [StateRestarter].
     */
    val registry: SavedStateRegistry
        get() = registryController

    /**
     * Attaches the registry to the owner's lifecycle. Only allowed while the owner is still in the
     * [Lifecycle.State.INITIALIZED] state.
     */
    fun attach() {
        val lifecycle = owner.lifecycle
        // Attaching after the owner has left INITIALIZED fails here with an IllegalStateException.
        check(lifecycle.currentState === Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        lifecycle.a(Recreator(owner))
        registryController.performAttach(lifecycle)
        // Set only here, so performRestore attaches at most once on its own.
        restored = true
    }

    /**
     * Restores the saved state from [bundle], attaching first if that has not happened yet.
     *
     * @param bundle - a bundle with state (it can be null)
     *
     * @throws IllegalStateException if the owner's lifecycle is at least [Lifecycle.State.STARTED]
     */
    fun performRestore(bundle: Bundle?) {
        // Lets performRestore be called without a prior attach; the INITIALIZED check in attach
        // still applies.
        if (!restored) {
            attach()
        }
        val lifecycle = owner.lifecycle
        // Restoring is only allowed before the owner reaches STARTED; a null bundle passes this
        // check like any other.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) { "performRestore cannot be called when owner is " + lifecycle.currentState }
        registryController.f(bundle)
    }

    /**
     * Saves the registry's state into [outBundle].
     *
     * @param outBundle - non-null bundle with saved state.
     */
    fun performSave(outBundle: Bundle) {
        registryController.g(outBundle)
    }

    companion object {
        /**
         * Creates a restarter for the given owner.
         *
         * @param owner to relate [StateRestarter] to
         * @return new instance of [StateRestarter]
         */
        @JvmStatic
        fun create(owner: SavedStateOwner): StateRestarter {
            return StateRestarter(owner)
        }
    }
}
