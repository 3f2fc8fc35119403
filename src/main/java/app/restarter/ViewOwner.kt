/*
 * Stores owner as this view's tag under TagIds.savedStateOwner.
 */
package app.restarter

import android.view.View

fun View.setViewTreeOwner(owner: SavedStateOwner) {
    setTag(TagIds.savedStateOwner, owner)
}
