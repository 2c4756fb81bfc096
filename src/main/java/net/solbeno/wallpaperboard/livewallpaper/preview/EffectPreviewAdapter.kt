/*
 * Shows the effects as square grid cells and reports clicks through the constructor callback along
 * with the item's position. Items are replaced wholesale by setItems, while selection lives in
 * each EffectItem's isSelected flag and is redrawn per item by setItemSelected. Cell size is
 * worked out once, on the first view creation, and reused for every later cell.
 */
package net.solbeno.wallpaperboard.livewallpaper.preview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import java.util.LinkedList
import kotlinx.android.synthetic.main.effects_grid_item.view.*
import net.solbeno.wallpaperboard.nature.R

class EffectPreviewAdapter(private val onItemClickListener: (effectItem: EffectItem, position: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val ITEM_SIZE_UNDEFINED = -1

    private var effects: MutableList<EffectItem> = mutableListOf()

    /**
     * Cached pixel size of a cell; stays at the sentinel until getItemSize runs.
     */
    private var itemSize = ITEM_SIZE_UNDEFINED

    inner class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // adapterPosition is read at click time, so the listener gets the item's current
            // position, not its position when the view was bound; a click while it is unknown is
            // dropped.
            itemView.rootView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClickListener.invoke(effects[adapterPosition], adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.effects_grid_item, parent, false)
        // Width and height share one value, so every cell is square.
        view.layoutParams.width = getItemSize(context)
        view.layoutParams.height = getItemSize(context)
        return EffectViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val effect = effects[position]

        // The title, icon and rootLayout names are views from effects_grid_item reached through
        // Kotlin synthetic properties.
        with(holder.itemView) {
            title.text = effect.title
            if (effect.isSelected) {
                rootLayout.setBackgroundResource(R.drawable.effect_background_selected)
                title.setTextColor(Color.BLACK)
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(Color.BLACK))
            } else {
                rootLayout.setBackgroundResource(R.drawable.effect_background_unselected)
                title.setTextColor(Color.WHITE)
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(Color.WHITE))
            }
            // An icon of -1 means no image; clearing the bitmap stops a recycled view from keeping
            // an earlier item's icon.
            if (effect.icon != -1) icon.setImageResource(effect.icon)
            else icon.setImageBitmap(null)
        }
    }

    override fun getItemCount(): Int = effects.size

    fun setItems(effects: List<EffectItem>) {
        // The items are copied into a new list, so later changes to the caller's list are not seen
        // here.
        this.effects = LinkedList()
        this.effects.addAll(effects)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): EffectItem {
        return effects[position]
    }

    /**
     * Returns the first matching index, or NO_POSITION when no item has that id.
     */
    fun getItemPosition(effectId: String): Int {
        effects.forEachIndexed { index, effectItem ->
            if (effectItem.effectId == effectId) {
                return index
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Only this item changes; deselecting the previously selected item is up to the caller.
     */
    fun setItemSelected(position: Int, selected: Boolean) {
        effects[position].isSelected = selected
        notifyItemChanged(position)
    }

    /**
     * Returns the first selected index, or 0 when none is selected or the list is empty.
     */
    fun getSelectedItemPosition(): Int {
        (0..(effects.size - 1))
            .firstOrNull {
                effects[it].isSelected
            }
            ?.also {
                return it
            }

        return 0
    }

    private fun getItemSize(context: Context): Int {
        // The size is computed only once; later changes to the item count or the screen width do
        // not update it.
        if (itemSize == ITEM_SIZE_UNDEFINED) {
            val minimumSize = context.resources.getDimension(R.dimen.effect_item_minimum_size).toInt()

            // With exactly four items the cells share the screen width; with any other count they
            // use the minimum size.
            if (itemCount == 4) {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                val width = metrics.widthPixels
                val listPaddingCount = 2
                val listPaddingSize = context.resources.getDimension(R.dimen.effect_list_padding).toInt()
                val itemMarginCount = itemCount * 2
                val itemMarginSize = context.resources.getDimension(R.dimen.effect_item_margin).toInt()
                // Example: width 1080, margin 8, padding 16 gives (1080 - 8*8 - 2*16) / 4 = 984 /
                // 4 = 246 px, and integer division drops any remainder.
                itemSize = (width - (itemMarginCount * itemMarginSize) - (listPaddingCount * listPaddingSize)) / itemCount
                // On narrow screens the cells keep the minimum size even if four no longer fit
                // across.
                if (itemSize < minimumSize) itemSize = minimumSize
            } else {
                itemSize = minimumSize
            }
        }

        return itemSize
    }
}
