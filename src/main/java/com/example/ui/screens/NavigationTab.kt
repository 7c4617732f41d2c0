/*
 * Lists the four navigation tabs, each pairing a display title with a Material icon. Declaration
 * order, and so ordinal and entries order, is Home, Live Channels, My Favorites, M3U Playlists.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.ui.graphics.vector.ImageVector

enum class NavigationTab(val title: String, val icon: ImageVector) {
    HOME("Home", Icons.Default.Home),
    LIVE_TV("Live Channels", Icons.Default.PlayArrow),
    FAVORITES("My Favorites", Icons.Default.Favorite),
    PLAYLISTS("M3U Playlists", Icons.Default.List)
}
