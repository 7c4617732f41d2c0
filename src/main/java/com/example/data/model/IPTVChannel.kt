/*
 * Describes one parsed playlist entry; category defaults to "Other", playlistId to 1.
 */
package com.example.data.model

data class IPTVChannel(
    val id: Int = 0,
    val name: String,
    val logoUrl: String? = null,
    val category: String = "Other",
    val streamUrl: String,
    val isFavorite: Boolean = false,
    val playlistId: Int = 1
)
