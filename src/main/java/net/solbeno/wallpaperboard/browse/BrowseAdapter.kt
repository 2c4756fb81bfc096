package net.solbeno.wallpaperboard.browse

import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import kotlin.math.roundToInt
import net.solbeno.bamboomodellib.Item
import net.solbeno.bamboouilib.util.ScreenUtil
import net.solbeno.wallpaperboard.nature.R

/**
 * Adapter rows in order: backgrounds, an embedded promo at position 6 (or after the last
 * background) only when isSolbenoInstalled is false, then a bottom promo and a version footer.
 * Each view type is a layout resource id.
 */
class BrowseAdapter(
        private val screenUtil: ScreenUtil,
        private val columnCount: Int,
        private val onItemClickListener: (Item) -> Unit,
        private val onPromoClickListener: (Int) -> Unit,
        private val onBottomPromoClickListener: () -> Unit,
        private val isSolbenoInstalled: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Currently supported promo banners. Change this value to disable/enable others
     */
    private val availablePromoLayoutIds = intArrayOf(
        R.layout.promo8,
        R.layout.promo5,
        R.layout.promo6,
        R.layout.promo7
    )

    /**
     * Indicates banner layout index to be shown within [availablePromoLayoutIds]
     */
    private var embeddedPromoLayoutIndex: Int = 0

    /**
     * Indicates banner position within the grid: 6, or right after the last background when there
     * are fewer
     */
    private val embeddedPromoPosition get() = minOf(6, items.size)

    private val WALLPAPER_ITEM_ASPECT_RATIO = 1.8f

    private var items: List<Item> = emptyList()

    fun updateEmbeddedPromoItem() {
        // Cycles through the promo layouts, e.g. with four entries 3 wraps to 0. A full refresh is
        // needed because the promo row changes view type, not just its data.
        embeddedPromoLayoutIndex = (embeddedPromoLayoutIndex + 1) % availablePromoLayoutIds.size
        notifyDataSetChanged()
    }

    /**
     * The embedded promo is checked first; it never reaches the last two rows, which follow it.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            !isSolbenoInstalled && position == embeddedPromoPosition -> {
                availablePromoLayoutIds[embeddedPromoLayoutIndex]
            }
            position == itemCount - 2 -> {
                if (isSolbenoInstalled) {
                    R.layout.bottom_promo_for_solbeno_user
                } else {
                    R.layout.bottom_promo_for_non_solbeno_user
                }
            }
            position == itemCount - 1 -> R.layout.grid_footer
            else -> R.layout.grid_item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating straight from viewType works only because every view type is a layout id.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val itemSize = calculateItemSize()

        return when (viewType) {
            R.layout.promo1,
            R.layout.promo2,
            R.layout.promo3,
            R.layout.promo4,
            R.layout.promo5,
            R.layout.promo6 -> {
                PromoViewHolder(view, itemSize) {
                    onPromoClickListener(it.itemViewType)
                }
            }
            R.layout.promo7, R.layout.promo8 -> {
                AnimatedPromoViewHolder(view, itemSize) {
                    onPromoClickListener(it.itemViewType)
                }
            }
            R.layout.bottom_promo_for_non_solbeno_user, R.layout.bottom_promo_for_solbeno_user -> {
                BottomPromoViewHolder(view, itemSize) {
                    onBottomPromoClickListener()
                }
            }
            R.layout.grid_item -> {
                BackgroundViewHolder(view, itemSize) {
                    // The position is read at click time and remapped, so it stays right after the
                    // list shifts.
                    onItemClickListener.invoke(items[getRealItemPosition(it.adapterPosition)])
                }
            }
            R.layout.grid_footer -> {
                VersionViewHolder(view, screenUtil)
            }
            else -> {
                // Any layout added to availablePromoLayoutIds also needs a branch here, or
                // creating its row throws.
                throw IllegalStateException("Unsupported view type: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The bottom promo and the footer need no per-position binding.
        when (getItemViewType(position)) {
            R.layout.promo1,
            R.layout.promo2,
            R.layout.promo3,
            R.layout.promo4,
            R.layout.promo5,
            R.layout.promo6,
            R.layout.promo7,
            R.layout.promo8 -> {
                bindPromoViewHolder(holder)
            }
            R.layout.grid_item -> {
                bindBackgroundViewHolder(holder, position)
            }
        }
    }

    private fun bindBackgroundViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val backgroundViewHolder = holder as BackgroundViewHolder
        val item = items[getRealItemPosition(position)]
        backgroundViewHolder.onBind(item.downloadurl, item.bundledresource)
    }

    private fun bindPromoViewHolder(holder: RecyclerView.ViewHolder) {
        val promoViewHolder = holder as PromoViewHolder
        promoViewHolder.onBind()
    }

    /**
     * Example: 10 items, not installed, gives 10 + 1 + 1 + 1 = 13 rows, with the promo at 6, the
     * bottom promo at 11 and the footer at 12. An empty list shows nothing, not even the footer.
     */
    override fun getItemCount(): Int {
        val embeddedPromoBlockCount = if (isSolbenoInstalled) 0 else 1
        val bottomPromoBlockCount = 1
        val versionBlockCount = 1
        return if (items.isEmpty()) 0 else items.size +
                embeddedPromoBlockCount +
                bottomPromoBlockCount +
                versionBlockCount
    }

    fun setBackgrounds(items: List<Item>) {
        // Copied, so later changes to the caller's list can't reach the adapter. The adapter is
        // not notified here.
        this.items = items.toList()
    }

    /**
     * Since RecyclerView's getLayoutPosition includes embedded banner ad and the
     * end of list block we can't rely on this position, we must remap it to item's
     * position inside items list.
     *
     * RecyclerView position without embedded banner
     * 00 - item 0
     * 01 - item 1
     * 02 - item 2 <- embedded banner position
     * 03 - end of list
     *
     * RecyclerView position with embedded banner
     * 00 - item 0
     * 01 - item 1
     * 02 - banner (embedded banner is item 2 in items list)
     * 03 - item 2
     * 04 - End of list
     *
     * items list
     * 00 - item 0
     * 01 - item 1
     * 02 - item 2
     *
     * Therefore, to display item with a correct id we must remap item's position
     * as [getRealItemPosition]
     */
    private fun getRealItemPosition(position: Int): Int {
        return when {
            // Example: with the promo at 6, row 7 shows item 6 and row 12 shows item 11.
            !isSolbenoInstalled && position >= embeddedPromoPosition -> when {
                // Embedded promo banner has higher position - remove 1 position
                position > embeddedPromoPosition -> position - 1
                // Embedded promo banner has same position
                else -> embeddedPromoPosition
            }
            // No embedded banner present - no remapping required
            else -> position
        }
    }

    /**
     * Calculate item size from the column width and the wallpaper aspect ratio
     */
    private fun calculateItemSize(): Point {
        // Integer division, e.g. 1080 / 3 = 360 wide and 360 * 1.8 = 648 high.
        val w = screenUtil.getDeviceWidthPixels() / columnCount
        val h = (w * WALLPAPER_ITEM_ASPECT_RATIO).roundToInt()
        return Point(w, h)
    }
}
