/*
 * Checks M3uParser.parse on text that mixes a full header, a sparse header and a bare URL,
 * covering the fields read and the fallbacks for a missing name, group or header.
 */
package com.example.data

import com.example.data.model.IPTVChannel
import com.example.data.parser.M3uParser
import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {
    @Test
    fun headersGiveNameLogoAndCategoryAndMissingOnesFallBack() {
        // First entry: the trimmed group-title wins over category, and the name after the comma is
        // trimmed. Second: with no name the last path segment minus its extension is used, and
        // category stands in for group-title. Third: a URL with no header gets "Channel 3" and
        // "Other". The blank line yields nothing.
        val text = """
            #EXTM3U
            #EXTINF:-1 tvg-logo="http://logo.test/1.png" group-title=" News " category="Ignored", World News 
            http://s.test/a/world.m3u8

            #EXTINF:-1 category="Kids",
            http://s.test/b/cartoons.m3u8
            http://s.test/c/
        """.trimIndent()

        // The playlist id 7 passed to parse is copied onto every channel.
        assertEquals(
            listOf(
                IPTVChannel(name = "World News", logoUrl = "http://logo.test/1.png", category = "News", streamUrl = "http://s.test/a/world.m3u8", playlistId = 7),
                IPTVChannel(name = "cartoons", category = "Kids", streamUrl = "http://s.test/b/cartoons.m3u8", playlistId = 7),
                IPTVChannel(name = "Channel 3", category = "Other", streamUrl = "http://s.test/c/", playlistId = 7)
            ),
            M3uParser.parse(text, 7)
        )
    }
}
