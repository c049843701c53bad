#!/usr/bin/env python3
"""STAND-IN for the maker's start-page portal (these machines cannot reach it); not part of the program.

Serves the files below this folder as an HTTP proxy does: the program is started with
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so the Start page's WebView sends its requests
for http://www.startup-portal.example/... here, and the path of each URL names a file below this folder.

Usage: python3 stubs/portal/serve.py [PORT]   (default 8080, loopback only)
"""
import functools
import http.server
import os
import sys
import urllib.parse


class PortalHandler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        # A proxy request carries the whole URL; only its path names the file.
        return super().translate_path(urllib.parse.urlsplit(path).path)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    handler = functools.partial(PortalHandler, directory=os.path.dirname(os.path.abspath(__file__)))
    http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
