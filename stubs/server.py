#!/usr/bin/env python3
"""Stand-in for the product's server, on python3's standard library.

It answers the requests that datasource.Constant names, in the JSON the app's parsers read, computed
from server-data.json, and serves each album's audio file (GET or POST) as a short silent WAV;
with ?length=none the file is sent without its length, until the connection closes.

    python3 stubs/server.py [port]      (port 0 or none: a free port)

The first line it prints is its address, e.g. http://127.0.0.1:8080/
"""
import hashlib
import io
import json
import os
import sys
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'server-data.json')) as f:
    DATA = json.load(f)
ALBUMS = {album['id']: album for album in DATA['albums']}


def album_item(album):
    return {'id': album['id'], 'product_id': album['product_id'], 'name': album['name'],
            'price': album['price'], 'description': album['description']}


def audio(album):
    """A silent mono 8 kHz WAV as long as the album's duration."""
    out = io.BytesIO()
    with wave.open(out, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(b'\x80' * 8000 * album['seconds'])
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.startswith('/files/'):
            album = next((a for a in ALBUMS.values() if a['file'] == url.path[len('/files/'):]), None)
            if album is None:
                return self.answer(404, b'not found', 'text/plain')
            return self.answer(200, audio(album), 'audio/wav', query.get('length') != 'none')
        answers = {
            '/api/register': self.register,
            '/api/app_info': lambda q: {'application': {'android_banner_code': DATA['application']['android_banner_code']}},
            '/api/albums': lambda q: {'album_items': [self.store_item(a) for a in DATA['albums']]},
            '/api/download_album': self.download_album,
        }
        if url.path not in answers:
            return self.answer(404, b'not found', 'text/plain')
        data = answers[url.path](query)
        body = {'success': data is not None}
        if data is not None:
            body['data'] = data
        self.answer(200, json.dumps(body).encode(), 'application/json')

    do_POST = do_GET

    def register(self, query):
        device = query.get('device', '')
        return {'device_token': hashlib.sha1(device.encode()).hexdigest(),
                'application': DATA['application'],
                'album_item': album_item(ALBUMS[DATA['app_album_id']])}

    def store_item(self, album):
        return {'album_item': album_item(album),
                'album_audio': {'file_size': str(len(audio(album))), 'version': album['version'], 'date': album['date']},
                'album_image': {'filename': album['file'].rsplit('.', 1)[0] + '.jpg', 'folder_path': '/images/',
                                'folder_uri': self.base() + 'images/', 'width': 120, 'height': 120}}

    def download_album(self, query):
        album = ALBUMS.get(int(query.get('album_id', '0') or 0))
        return None if album is None else {'download_url': self.base() + 'files/' + album['file']}

    def base(self):
        return 'http://' + self.headers['Host'] + '/'

    def answer(self, status, body, content_type, sized=True):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        if sized:
            self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('http://127.0.0.1:%d/' % server.server_address[1], flush=True)
    server.serve_forever()
