/*
 * Names a playlist URL; lastUpdated defaults to construction time in epoch milliseconds.
 */
package com.example.data.model

data class PlaylistSource(
    val id: Int = 0,
    val name: String,
    val url: String,
    val isActive: Boolean = false,
    val lastUpdated: Long = System.currentTimeMillis()
)
