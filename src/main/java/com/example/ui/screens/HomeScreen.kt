/*
 * Lays out the main TV screen: a sidebar picks one of four tabs, and the area beside it shows that
 * tab's content. All data comes from TVViewModel StateFlows collected as Compose state, and every
 * user action goes back as a view model call. The only state the screen keeps itself is the
 * selected tab and the unsent text in the playlist form. While a sync runs, a progress bar spans
 * the top of the content, and a finished sync's message is shown once as a Toast. Playing a
 * channel is handed to the caller through onPlayChannel.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.IPTVChannel
import com.example.ui.viewmodel.SyncState
import com.example.ui.viewmodel.TVViewModel

@Composable
fun HomeScreen(
    viewModel: TVViewModel,
    onPlayChannel: (IPTVChannel) -> Unit,
    modifier: Modifier = Modifier
) {
    // The expanded flag lives in the view model, so the sidebar width is not reset when this
    // composable leaves composition.
    val isSidebarExpanded by viewModel.isSidebarExpanded.collectAsState()
    val syncState by viewModel.syncState.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation; a fresh
    // start begins on HOME.
    var selectedTab by rememberSaveable { mutableStateOf(NavigationTab.HOME) }
    val context = LocalContext.current

    // A finished sync is reported once, then the state goes back to Idle.
    LaunchedEffect(syncState) {
        // Only Success and Error carry a message; every other state yields null, so the effect
        // shows nothing for it.
        val message = when (val state = syncState) {
            is SyncState.Success -> state.message
            is SyncState.Error -> state.message
            else -> null
        }
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            // Clearing changes syncState again, which reruns this effect with a null message, so
            // the Toast is not repeated for the same result.
            viewModel.clearSyncState()
        }
    }

    // The sidebar is placed first in the Row, so its fixed width is measured first and the Column
    // fills whatever width remains.
    Row(modifier = modifier.background(MaterialTheme.colorScheme.background)) {
        Sidebar(
            selectedTab = selectedTab,
            isExpanded = isSidebarExpanded,
            onSelectTab = { selectedTab = it },
            onToggleExpanded = { viewModel.setSidebarExpanded(!isSidebarExpanded) }
        )
        Column(modifier = Modifier.fillMaxSize()) {
            // The bar has no progress value, so it is indeterminate; it pushes the tab content
            // down only while a sync is running.
            if (syncState is SyncState.Syncing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                // Only the selected tab's content is composed. Switching tabs disposes the others,
                // so text typed into the Playlists form is lost, while search text and category
                // survive because the view model holds them.
                when (selectedTab) {
                    NavigationTab.HOME -> HomeContent(viewModel)
                    NavigationTab.LIVE_TV -> LiveChannelsContent(viewModel, onPlayChannel)
                    NavigationTab.FAVORITES -> FavoritesContent(viewModel, onPlayChannel)
                    NavigationTab.PLAYLISTS -> PlaylistsContent(viewModel)
                }
            }
        }
    }
}

@Composable
private fun Sidebar(
    selectedTab: NavigationTab,
    isExpanded: Boolean,
    onSelectTab: (NavigationTab) -> Unit,
    onToggleExpanded: () -> Unit
) {
    // The collapsed width of 64dp fits one icon row exactly: 8dp outer padding plus 12dp inner
    // padding on each side is 40dp, plus the 24dp icon.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(if (isExpanded) 200.dp else 64.dp)
            .background(MaterialTheme.colorScheme.surface)
            .padding(vertical = 8.dp)
    ) {
        IconButton(onClick = onToggleExpanded, modifier = Modifier.padding(start = 8.dp)) {
            Icon(
                Icons.Default.Menu,
                contentDescription = if (isExpanded) "Collapse sidebar" else "Expand sidebar",
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
        Spacer(Modifier.height(8.dp))
        // The enum's declaration order sets the top-to-bottom order of the tabs.
        NavigationTab.entries.forEach { tab ->
            val isSelected = tab == selectedTab
            // Modifier order matters here. The first padding insets the highlight by 8dp
            // horizontally and 4dp vertically. Putting clickable after background makes the whole
            // highlighted shape tappable. The last padding(12.dp) sits inside both.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .background(
                        if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent,
                        MaterialTheme.shapes.medium
                    )
                    .clickable { onSelectTab(tab) }
                    .padding(12.dp)
            ) {
                val color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                Icon(tab.icon, contentDescription = tab.title, tint = color)
                // When collapsed, only the icon is drawn, and its contentDescription remains the
                // tab's accessible name.
                if (isExpanded) {
                    Spacer(Modifier.width(12.dp))
                    Text(tab.title, color = color, fontSize = 14.sp, maxLines = 1)
                }
            }
        }
    }
}

@Composable
private fun HomeContent(viewModel: TVViewModel) {
    // A null playlist is shown as "No playlist selected" rather than an empty title.
    val activePlaylist by viewModel.activePlaylist.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Active playlist", color = Color.Gray, fontSize = 14.sp)
        Text(
            activePlaylist?.name ?: "No playlist selected",
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        // The sync runs in the view model; its progress and outcome come back only through
        // syncState, which HomeScreen turns into the progress bar and the Toast.
        Button(onClick = { viewModel.syncActivePlaylist() }) {
            Icon(Icons.Default.Refresh, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Sync now")
        }
    }
}

@Composable
private fun LiveChannelsContent(viewModel: TVViewModel, onPlayChannel: (IPTVChannel) -> Unit) {
    // The view model has already applied the search query and selected category to this list; this
    // composable only displays it.
    val channels by viewModel.filteredChannels.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { viewModel.setSearchQuery(it) },
            label = { Text("Search channels") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is drawn as selected when its text equals selectedCategory; what a tap on an
            // already selected chip does is up to selectCategory.
            items(categories) { category ->
                FilterChip(
                    selected = category == selectedCategory,
                    onClick = { viewModel.selectCategory(category) },
                    label = { Text(category) }
                )
            }
        }
        // The live and favorites tabs share ChannelList, so a change to row layout or favorite
        // toggling applies to both.
        ChannelList(channels, "No channels", viewModel, onPlayChannel)
    }
}

@Composable
private fun FavoritesContent(viewModel: TVViewModel, onPlayChannel: (IPTVChannel) -> Unit) {
    val favorites by viewModel.favoriteChannels.collectAsState()
    ChannelList(favorites, "No favorite channels yet", viewModel, onPlayChannel)
}

@Composable
private fun ChannelList(
    channels: List<IPTVChannel>,
    emptyText: String,
    viewModel: TVViewModel,
    onPlayChannel: (IPTVChannel) -> Unit
) {
    // An empty list shows the gray text instead of a LazyColumn, and the early return skips
    // composing the list.
    if (channels.isEmpty()) {
        Text(emptyText, color = Color.Gray)
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Keying rows by id keeps each row's identity when a re-emitted list changes order or
        // content. LazyColumn throws if two items share a key, so ids must be unique within the
        // list.
        items(channels, key = { it.id }) { channel ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.small)
                    .clickable { onPlayChannel(channel) }
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(channel.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                    Text(channel.category, color = Color.Gray, fontSize = 12.sp)
                }
                // The heart icon follows channel.isFavorite in the list as emitted, so it flips
                // only after a new list arrives with the changed flag.
                IconButton(onClick = { viewModel.toggleFavorite(channel) }) {
                    Icon(
                        if (channel.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (channel.isFavorite) "Remove ${channel.name} from favorites" else "Add ${channel.name} to favorites",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }
}

@Composable
private fun PlaylistsContent(viewModel: TVViewModel) {
    val playlists by viewModel.playlists.collectAsState()
    // These two fields hold the form text until Add is pressed; they survive rotation but not a
    // switch to another tab.
    var name by rememberSaveable { mutableStateOf("") }
    var url by rememberSaveable { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Playlist name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            label = { Text("Playlist URL") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The enabled check uses isNotBlank while the call sends trimmed text. For example, " My
        // List " is sent as "My List", and input made only of spaces keeps the button disabled.
        // The fields are cleared right away, without waiting for the add to finish.
        Button(
            onClick = {
                viewModel.addAndSelectPlaylist(name.trim(), url.trim())
                name = ""
                url = ""
            },
            enabled = name.isNotBlank() && url.isNotBlank()
        ) {
            Text("Add")
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Keyed by id like the channel rows; tapping a row makes that playlist the selected
            // one through the view model.
            items(playlists, key = { it.id }) { playlist ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.small)
                        .clickable { viewModel.selectPlaylist(playlist.id) }
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    // The check mark is shown only on a row whose isActive flag is set, and the
                    // spacer is added only with it, so inactive rows stay flush left.
                    if (playlist.isActive) {
                        Icon(Icons.Default.CheckCircle, contentDescription = "Active playlist", tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(8.dp))
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(playlist.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                        // Long URLs are cut to one line so every row keeps the same height.
                        Text(playlist.url, color = Color.Gray, fontSize = 12.sp, maxLines = 1)
                    }
                    // The icon button handles its own tap, so deleting does not also trigger the
                    // row's select click.
                    IconButton(onClick = { viewModel.deletePlaylist(playlist) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${playlist.name}", tint = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
        }
    }
}
