/*
 * Shows the view model's current channel full screen. A platform VideoView plays the stream, and a
 * clear layer over it toggles an overlay with back, favorite, previous and next controls. Both the
 * channel and the overlay visibility come from the view model. Changing channel therefore means a
 * new currentPlayingChannel value, which recomposes the screen and gives the new stream URL to the
 * same VideoView rather than creating another one.
 */
package com.example.ui.screens

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.ui.viewmodel.TVViewModel

@Composable
fun PlayerScreen(
    viewModel: TVViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Null while the screen fades out after playback stops.
    val channel = viewModel.currentPlayingChannel.collectAsState().value ?: return
    val isOverlayVisible by viewModel.isPlayerOverlayVisible.collectAsState()

    Box(modifier = modifier.background(Color.Black)) {
        // The factory runs once for this view, and the prepared listener starts playback as soon
        // as each stream is ready. The release callback stops playback once the view leaves
        // composition.
        AndroidView(
            factory = { context -> VideoView(context).apply { setOnPreparedListener { it.start() } } },
            update = { videoView ->
                // Only a new stream URL restarts playback.
                if (videoView.tag != channel.streamUrl) {
                    // The tag remembers the URL last given to the view. Recompositions caused by
                    // an overlay toggle or a favorite change also run update, and comparing
                    // against the tag keeps them from reloading the stream from the start.
                    videoView.tag = channel.streamUrl
                    // setVideoURI only starts preparing the stream; playback begins later, through
                    // the prepared listener set in the factory.
                    videoView.setVideoURI(Uri.parse(channel.streamUrl))
                }
            },
            onRelease = { it.stopPlayback() },
            modifier = Modifier.fillMaxSize()
        )
        // A tap anywhere on the video shows or hides the overlay.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // This layer has no ripple and covers the whole video. Box draws later
                    // children on top, so the overlay rows below still receive their own taps.
                    viewModel.setPlayerOverlayVisible(!isOverlayVisible)
                }
        )
        // When hidden, only the video and the invisible tap layer remain, so the first tap brings
        // the controls back.
        if (isOverlayVisible) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(8.dp)
            ) {
                // Leaving the screen is up to the caller; playback stops only when the VideoView's
                // release callback runs as it leaves composition.
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text(channel.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(channel.category, color = Color.LightGray, fontSize = 14.sp)
                }
                // The heart reflects the flag on the channel object held now; it changes only when
                // the view model emits a channel with a different isFavorite.
                IconButton(onClick = { viewModel.toggleFavorite(channel) }) {
                    Icon(
                        if (channel.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (channel.isFavorite) "Remove from favorites" else "Add to favorites",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(8.dp)
            ) {
                // The view model decides which channel comes before or after; the new channel
                // arrives through currentPlayingChannel, and the update block then switches the
                // stream.
                IconButton(onClick = { viewModel.playPreviousChannel() }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous channel", tint = Color.White)
                }
                IconButton(onClick = { viewModel.playNextChannel() }) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next channel", tint = Color.White)
                }
            }
        }
    }
}
