/*
 * Hosts the single activity of a TV-style channel player and switches between a home screen and a
 * player screen depending on whether the shared view model has a playing channel. Remote key
 * presses are intercepted at the activity level to change channels or reveal the player overlay
 * before normal focus handling sees them. On launch, a crash log saved by CrashTracker from a
 * previous run, if present, is shown in a dialog until dismissed. Both the key handling and the
 * composed screens read and write the same view model state, so a channel change from either path
 * swaps the visible screen.
 */
package com.example

import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.PlayerScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.viewmodel.TVViewModel
import com.example.util.CrashTracker

/**
 * Keeps the screen awake, owns the view model, and routes back presses and D-pad input between
 * home and player states.
 */
class MainActivity : ComponentActivity() {
    /**
     * Activity-scoped view model shared by key dispatch, the back handler and both screens, so
     * they all observe one playing channel and one overlay flag.
     */
    private val viewModel: TVViewModel by viewModels()

    // While a channel is playing and the overlay is hidden, D-pad keys zap channels.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are handled, so each press zaps once; key-up events and every key
        // while nothing plays fall through to default dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val playingChannel = viewModel.currentPlayingChannel.value
            if (playingChannel != null) {
                val isOverlayVisible = viewModel.isPlayerOverlayVisible.value
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (!isOverlayVisible) {
                            viewModel.playPreviousChannel()
                            return true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (!isOverlayVisible) {
                            viewModel.playNextChannel()
                            return true
                        }
                    }
                    // Center or Enter with the overlay hidden opens it instead of reaching a
                    // focused control; once it is visible these keys pass through to the overlay.
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (!isOverlayVisible) {
                            viewModel.setPlayerOverlayVisible(true)
                            return true
                        }
                    }
                    // Channel keys zap whether or not the overlay is showing. Channel up maps to
                    // the previous channel, the same direction as D-pad up.
                    KeyEvent.KEYCODE_CHANNEL_UP -> {
                        viewModel.playPreviousChannel()
                        return true
                    }
                    KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                        viewModel.playNextChannel()
                        return true
                    }
                }
            }
        }
        // Reached for unmatched keys and for D-pad keys while the overlay is visible, letting
        // focused Compose controls receive them.
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stops the display from sleeping while this window is shown, which matters during long
        // video playback with no input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Runs before super.onCreate and setContent, so it happens ahead of any composition below.
        CrashTracker.init(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            MyApplicationTheme(true) {
                val playingChannel by viewModel.currentPlayingChannel.collectAsState()
                val context = LocalContext.current

                // Read once when this composition is first created; a non-null log opens the
                // dialog. Both dismiss paths clear the stored log and null this state, which
                // removes the dialog on the next recomposition.
                var crashLogToShow by remember { mutableStateOf(CrashTracker.getSavedCrashLog(context)) }

                if (crashLogToShow != null) {
                    AlertDialog(
                        onDismissRequest = {
                            CrashTracker.clearSavedCrashLog(context)
                            crashLogToShow = null
                        },
                        title = { Text("CRASH DETECTED IN PREVIOUS LAUNCH", color = Color.Red) },
                        text = {
                            Column {
                                Text("A crash was captured on the previous launch. Please review the details below:", color = Color.White, fontSize = 12.sp)
                                Spacer(Modifier.height(8.dp))
                                // Fixed 300dp height keeps a long stack trace scrollable inside
                                // the dialog instead of growing it off screen.
                                LazyColumn(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(300.dp)
                                        .background(Color.Black)
                                        .padding(8.dp)
                                ) {
                                    // The whole log is one item, so it scrolls as a single block
                                    // of monospace text.
                                    item {
                                        Text(
                                            text = crashLogToShow ?: "",
                                            color = Color.LightGray,
                                            fontSize = 11.sp,
                                            fontFamily = FontFamily.Monospace
                                        )
                                    }
                                }
                            }
                        },
                        confirmButton = {
                            Button(
                                onClick = {
                                    CrashTracker.clearSavedCrashLog(context)
                                    crashLogToShow = null
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444))
                            ) {
                                Text("DISMISS", color = Color.White)
                            }
                        },
                        containerColor = Color(0xFF141419),
                        titleContentColor = Color.White,
                        textContentColor = Color.White
                    )
                }

                // Shared by both screens so each fills the available space.
                val rootModifier = Modifier.fillMaxSize()
                // A null playing channel means home; any channel means the player, and this
                // boolean drives the crossfade below.
                val isPlayingVideo = playingChannel != null

                // Both screens fade over 300 ms each way whenever the playing state flips.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    AnimatedContent(
                        targetState = isPlayingVideo,
                        transitionSpec = {
                            fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(300))
                        },
                        label = "PlayerLauncherTransition"
                    ) { isPlaying ->
                        if (isPlaying) {
                            // Clearing the playing channel turns isPlayingVideo false, which
                            // animates back to the home screen.
                            PlayerScreen(
                                viewModel = viewModel,
                                onBack = { viewModel.playChannel(null) },
                                modifier = rootModifier
                            )
                            // Composed only while playing, so back on the home screen keeps
                            // default behaviour. The overlay flag is read at press time: the first
                            // press hides a visible overlay, and a press with it hidden stops
                            // playback.
                            BackHandler {
                                if (viewModel.isPlayerOverlayVisible.value) {
                                    viewModel.setPlayerOverlayVisible(false)
                                } else {
                                    viewModel.playChannel(null)
                                }
                            }
                        } else {
                            // Choosing a channel sets the playing channel, which switches this
                            // content to the player screen.
                            HomeScreen(
                                viewModel = viewModel,
                                onPlayChannel = { channel -> viewModel.playChannel(channel) },
                                modifier = rootModifier
                            )
                        }
                    }
                }
            }
        }
    }
}
