/*
 * Turns M3U text into IPTVChannel entries in a single line-by-line pass. Each #EXTINF header sets
 * a pending name, logo and category. The next non-blank line that does not start with # is taken
 * as the stream URL. It produces a channel from those values and then clears them. Other # lines
 * are skipped, so pending values survive them. Any exception is logged, and the channels parsed so
 * far are returned.
 */
package com.example.data.parser

import android.util.Log
import com.example.data.model.IPTVChannel
import java.io.BufferedReader
import java.io.StringReader

object M3uParser {
    private const val TAG = "M3uParser"

    /**
     * Parses a raw M3U/M3U8 playlist text string into a list of IPTVChannel items.
     */
    fun parse(m3uContent: String, playlistId: Int): List<IPTVChannel> {
        val channels = mutableListOf<IPTVChannel>()
        try {
            val reader = BufferedReader(StringReader(m3uContent))
            var line: String? = reader.readLine()

            // These hold the values pending from the latest #EXTINF header. A URL with no header
            // before it gets an empty name, a null logo and the "Other" category.
            var currentName = ""
            var currentLogo: String? = null
            var currentCategory = "Other"

            while (line != null) {
                val trimmedLine = line.trim()

                // Detect extended info properties
                if (trimmedLine.startsWith("#EXTINF:")) {
                    currentName = ""
                    currentLogo = parseAttribute(trimmedLine, "tvg-logo")
                    // group-title takes precedence over category. If neither quoted attribute is
                    // found, the category falls back to "Other".
                    currentCategory = parseAttribute(trimmedLine, "group-title") 
                        ?: parseAttribute(trimmedLine, "category") 
                        ?: "Other"

                    // Channel display name is located after the final comma
                    val commaIndex = trimmedLine.lastIndexOf(',')
                    // Only the text after the last comma becomes the name, so "#EXTINF:-1,News,
                    // Live" yields "Live". A trailing comma leaves the name empty.
                    if (commaIndex != -1 && commaIndex < trimmedLine.length - 1) {
                        currentName = trimmedLine.substring(commaIndex + 1).trim()
                    }
                } else if (trimmedLine.isNotEmpty() && !trimmedLine.startsWith("#")) {
                    // This line is the stream URL associated with the preceding #EXTINF header
                    val streamUrl = trimmedLine
                    
                    // Fallback to stream URL basename if display name not specified
                    val title = if (currentName.isEmpty()) {
                        val lastSlash = streamUrl.lastIndexOf('/')
                        if (lastSlash != -1 && lastSlash < streamUrl.length - 1) {
                            // replace removes every occurrence of these extensions, not only a
                            // trailing one.
                            streamUrl.substring(lastSlash + 1).replace(".m3u8", "").replace(".mp4", "")
                        } else {
                            "Channel ${channels.size + 1}"
                        }
                    } else {
                        currentName
                    }

                    channels.add(
                        IPTVChannel(
                            name = title,
                            logoUrl = currentLogo,
                            category = currentCategory.trim(),
                            streamUrl = streamUrl,
                            playlistId = playlistId
                        )
                    )
                    
                    // Reset for next group processing
                    currentName = ""
                    currentLogo = null
                    currentCategory = "Other"
                }
                line = reader.readLine()
            }
        } catch (e: Exception) {
            // The caller receives a partial list instead of an exception.
            Log.e(TAG, "Error parsing M3U list", e)
        }
        return channels
    }

    /**
     * Helper function to extract properties (tvg-logo, group-title) enclosed in double quotes.
     */
    private fun parseAttribute(line: String, attributeName: String): String? {
        // The value must be double-quoted directly after "=". The first match in the line is used,
        // and a missing closing quote yields null. For example, tvg-logo=" x.png" returns "x.png".
        val key = "$attributeName=\""
        val startIndex = line.indexOf(key)
        if (startIndex != -1) {
            val valueStart = startIndex + key.length
            val endIndex = line.indexOf('"', valueStart)
            if (endIndex != -1) {
                return line.substring(valueStart, endIndex).trim()
            }
        }
        return null
    }
}
