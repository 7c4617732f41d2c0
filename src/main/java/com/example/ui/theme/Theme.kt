/*
 * Picks a Material 3 color scheme and wraps composable content in MaterialTheme with it. Two fixed
 * red-accented schemes are the default, and wallpaper-based dynamic schemes are used only when
 * requested and supported by the device.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFFEF4444),
    onPrimary = Color.White,
    secondary = Color(0xFFDC2626),
    onSecondary = Color.White,
    tertiary = Color(0xFFF87171),
    background = Color(0xFF0A0A0A),
    onBackground = Color(0xFFF1F5F9),
    surface = Color(0xFF141419),
    onSurface = Color(0xFFF1F5F9),
)

private val LightColorScheme = lightColorScheme(
    primary = Color(0xFFDC2626),
    onPrimary = Color.White,
    secondary = Color(0xFFEF4444),
    onSecondary = Color.White,
    tertiary = Color(0xFFF87171),
    background = Color(0xFF0A0A0A),
    onBackground = Color(0xFFF1F5F9),
    surface = Color(0xFF141419),
    onSurface = Color(0xFFF1F5F9),
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Branches are tried in order, so dynamic color overrides the fixed schemes. With the default
    // dynamicColor = false on any SDK, a device in dark mode gets DarkColorScheme and otherwise
    // LightColorScheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            // darkTheme still chooses between the dynamic dark and light variants, both built from
            // the current context.
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
