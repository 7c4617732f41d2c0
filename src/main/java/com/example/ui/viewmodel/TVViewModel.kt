package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.model.IPTVChannel
import com.example.data.model.PlaylistSource
import com.example.data.repository.ChannelRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TVViewModel(application: Application) : AndroidViewModel(application) {
    private val tag = "TVViewModel"
    
    private val repository = AppDatabase.getDatabase(application).let { database ->
        ChannelRepository(
            database.channelDao(),
            database.playlistDao()
        )
    }

    // Loaded raw channels
    private val _rawChannels = MutableStateFlow<List<IPTVChannel>>(emptyList())

    // Unique Categories extracted from channels
    private val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    // Active user selection states
    private val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _currentPlayingChannel = MutableStateFlow<IPTVChannel?>(null)
    val currentPlayingChannel: StateFlow<IPTVChannel?> = _currentPlayingChannel.asStateFlow()

    // Control visibility of overlay channel info/controls
    private val _isPlayerOverlayVisible = MutableStateFlow(true)
    val isPlayerOverlayVisible: StateFlow<Boolean> = _isPlayerOverlayVisible.asStateFlow()

    // Sync task status
    private val _syncState = MutableStateFlow<SyncState>(SyncState.Idle)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    // Whether the sidebar is expanded
    private val _isSidebarExpanded = MutableStateFlow(false)
    val isSidebarExpanded: StateFlow<Boolean> = _isSidebarExpanded.asStateFlow()

    // Fetch all saved playlists
    val playlists: StateFlow<List<PlaylistSource>> = repository.allPlaylists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Active Playlist selection
    val activePlaylist: StateFlow<PlaylistSource?> = repository.activePlaylistFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Favorite channels
    val favoriteChannels: StateFlow<List<IPTVChannel>> = repository.getFavoriteChannels()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filtered channels based on selected category and search query
    val filteredChannels: StateFlow<List<IPTVChannel>> = combine(
        _rawChannels, _selectedCategory, _searchQuery
    ) { channels, category, query ->
        var filtered = channels
        
        // Filter by Category (unless "All" is selected)
        if (category != "All") {
            // Matching ignores case, while the category list below treats "News" and "news" as
            // separate entries that both select the same channels.
            filtered = filtered.filter { it.category.equals(category, ignoreCase = true) }
        }
        
        // Filter by active text search query
        if (query.isNotBlank()) {
            filtered = filtered.filter { 
                it.name.contains(query, ignoreCase = true) 
            }
        }
        filtered
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        viewModelScope.launch {
            try {
                // Preload the default playlist if none exists
                repository.preloadDefaultPlaylistIfEmpty()

                // Sync the active playlist on startup
                val activeList = activePlaylist.filterNotNull().firstOrNull()
                if (activeList != null) {
                    Log.d(tag, "Auto-updating channel list on startup: ${activeList.name}")
                    _syncState.value = SyncState.Syncing
                    // Runs after the preload, so a freshly inserted default playlist can be the
                    // one synced.
                    val result = repository.syncPlaylist(activeList.id)
                    if (result.isSuccess) {
                        _syncState.value = SyncState.Success("Auto-updated channel list successfully")
                    } else {
                        // A missing exception message is interpolated as the text "null".
                        _syncState.value = SyncState.Error("Auto-update failed: ${result.exceptionOrNull()?.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "Error during preload/sync on startup", e)
                _syncState.value = SyncState.Error("Startup sync error: ${e.message}")
            }
        }

        // Collect database channels for active playlist
        viewModelScope.launch {
            try {
                // collectLatest cancels the channel collection of the previous playlist when the
                // active playlist changes, so only one playlist's channels feed _rawChannels. A
                // null playlist leaves the last list in place.
                activePlaylist.collectLatest { activeList ->
                    if (activeList != null) {
                        // Runs until the active playlist changes or the scope is cancelled. Every
                        // database change re-emits the full list.
                        repository.getChannelsForActivePlaylist(activeList.id).collectLatest { channels ->
                            _rawChannels.value = channels
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(tag, "Error observing channels for active playlist", e)
            }
        }

        // Collect and aggregate unique categories
        viewModelScope.launch {
            try {
                _rawChannels.collectLatest { list ->
                    val uniqueCats = list.map { it.category }.distinct().sorted()
                    // "All" is always first, followed by the distinct categories in case-sensitive
                    // String order.
                    _categories.value = listOf("All") + uniqueCats
                }
            } catch (e: Exception) {
                Log.e(tag, "Error loading categories", e)
            }
        }
    }

    /**
     * Select the category filter
     */
    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    /**
     * Adjust search query
     */
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Favorite toggling
     */
    fun toggleFavorite(channel: IPTVChannel) {
        viewModelScope.launch {
            repository.toggleFavorite(channel.id, !channel.isFavorite)
            // Update the playing channel's favorite state if it is the toggled one
            if (_currentPlayingChannel.value?.id == channel.id) {
                // The copy is built from the argument, so every other field of the playing channel
                // comes from the caller's snapshot.
                _currentPlayingChannel.value = channel.copy(isFavorite = !channel.isFavorite)
            }
        }
    }

    /**
     * Play a channel.
     */
    fun playChannel(channel: IPTVChannel?) {
        _currentPlayingChannel.value = channel
        // Show controls overlay when starting playback
        if (channel != null) {
            _isPlayerOverlayVisible.value = true
        }
    }

    /**
     * Helper to show or hide the player info overlay
     */
    fun setPlayerOverlayVisible(visible: Boolean) {
        _isPlayerOverlayVisible.value = visible
    }

    /**
     * Switch to the next channel in the current filtered channels list
     */
    fun playNextChannel() {
        // filteredChannels is shared with WhileSubscribed(5000), so this reads the list as last
        // computed while something was collecting it.
        val list = filteredChannels.value
        val current = _currentPlayingChannel.value ?: return
        // An index of -1 (current channel filtered out) falls through to the first channel. With 3
        // channels, index 2 wraps to 0.
        val currentIndex = list.indexOfFirst { it.id == current.id }
        if (currentIndex != -1 && currentIndex < list.size - 1) {
            playChannel(list[currentIndex + 1])
        } else if (list.isNotEmpty()) {
            // Circle back to the first channel
            playChannel(list[0])
        }
    }

    /**
     * Switch to the previous channel in the current filtered channels list
     */
    fun playPreviousChannel() {
        val list = filteredChannels.value
        val current = _currentPlayingChannel.value ?: return
        // An index of 0 or -1 both go to the last entry. With 3 channels, that is index 2.
        val currentIndex = list.indexOfFirst { it.id == current.id }
        if (currentIndex > 0) {
            playChannel(list[currentIndex - 1])
        } else if (list.isNotEmpty()) {
            // Circle back to the final channel
            playChannel(list[list.size - 1])
        }
    }

    /**
     * Set sidebar expanded status
     */
    fun setSidebarExpanded(expanded: Boolean) {
        _isSidebarExpanded.value = expanded
    }

    /**
     * Re-sync the active playlist and reload its channels
     */
    fun syncActivePlaylist() {
        // Does nothing, and leaves the sync state unchanged, when no playlist is active.
        val activeList = activePlaylist.value ?: return
        viewModelScope.launch {
            _syncState.value = SyncState.Syncing
            val result = repository.syncPlaylist(activeList.id)
            if (result.isSuccess) {
                _syncState.value = SyncState.Success("Successfully synced channel list")
                // Reload channels of the synced playlist, unless another one was selected meanwhile
                val updatedChannels = repository.getChannelsForActivePlaylist(activeList.id).firstOrNull() ?: emptyList()
                if (activePlaylist.value?.id == activeList.id) _rawChannels.value = updatedChannels
            } else {
                val errorMsg = result.exceptionOrNull()?.message ?: "Sync failed"
                _syncState.value = SyncState.Error(errorMsg)
            }
        }
    }

    /**
     * Add a brand new playlist URL
     */
    fun addAndSelectPlaylist(name: String, url: String) {
        viewModelScope.launch {
            _syncState.value = SyncState.Syncing
            // The returned row id is narrowed to Int to match the other repository calls.
            val newId = repository.addPlaylist(name, url).toInt()
            // Select it immediately
            repository.selectPlaylist(newId)
            // Sync it right away
            val result = repository.syncPlaylist(newId)
            if (result.isSuccess) {
                _syncState.value = SyncState.Success("Added playlist: $name")
            } else {
                _syncState.value = SyncState.Error(result.exceptionOrNull()?.message ?: "Failed parsing playlist")
            }
        }
    }

    /**
     * Select a playlist as the active one
     */
    fun selectPlaylist(playlistId: Int) {
        viewModelScope.launch {
            // Syncing only covers the selection write. No sync runs, and the state then returns to
            // Idle.
            _syncState.value = SyncState.Syncing
            repository.selectPlaylist(playlistId)
            _syncState.value = SyncState.Idle
        }
    }

    /**
     * Delete a playlist
     */
    fun deletePlaylist(playlist: PlaylistSource) {
        viewModelScope.launch {
            repository.deletePlaylist(playlist)
        }
    }

    /**
     * Called after a Success or Error message has been shown, so the same message is not shown
     * again.
     */
    fun clearSyncState() {
        _syncState.value = SyncState.Idle
    }
}

/**
 * Status of playlist sync tasks
 */
sealed class SyncState {
    object Idle : SyncState()
    object Syncing : SyncState()
    /**
     * The message text is shown to the user as is.
     */
    data class Success(val message: String) : SyncState()
    data class Error(val message: String) : SyncState()
}
