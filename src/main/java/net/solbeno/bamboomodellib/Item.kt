package net.solbeno.bamboomodellib

/**
 * One wallpaper of a board. The defaults let the database map a node onto it; a blank or null
 * bundledresource means the wallpaper is loaded from downloadurl.
 */
data class Item(
    val id: String = "",
    val downloadurl: String = "",
    val bundledresource: String? = null,
    val title: String = "",
    val author: String = ""
)
