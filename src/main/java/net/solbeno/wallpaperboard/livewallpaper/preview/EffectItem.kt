/*
 * Mutable row model for one effect in the picker.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

class EffectItem(val title: String, val effectId: String, var icon: Int) {
    var isSelected = false
}
