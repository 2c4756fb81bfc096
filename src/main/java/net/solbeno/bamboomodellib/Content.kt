package net.solbeno.bamboomodellib

/**
 * A board: its wallpapers and the info and terms messages shown with them.
 */
data class Content(
    val items: List<Item> = emptyList(),
    val infoMessage: String = "",
    val tosMessage: String = ""
) {
    /**
     * A board without wallpapers is not usable.
     */
    fun isValid(): Boolean = items.isNotEmpty()
}
