#!/usr/bin/env python3
"""Stand-in for the playlist host behind ChannelRepository.DEFAULT_PLAYLIST_URL
(tv-playlist.example), which can't be reached from here. Serves the files under stubs/ by the
request URL's path, also when the request line carries a whole URL as a proxy receives it, so
the app reaches it through the JVM's -Dhttp.proxyHost/-Dhttp.proxyPort settings.

Usage: python3 stubs/playlist_server.py [port]   (default port 8080, loopback only)"""
import http.server
import os
import sys
from urllib.parse import urlsplit

ROOT = os.path.dirname(os.path.abspath(__file__))


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=ROOT, **kwargs)

    def translate_path(self, path):
        # "GET http://tv-playlist.example/tv/tv.m3u" and "GET /tv/tv.m3u" name the same file.
        return super().translate_path(urlsplit(path).path or "/")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"Serving {ROOT} on 127.0.0.1:{port}", flush=True)
    http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
