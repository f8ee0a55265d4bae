#!/usr/bin/env python3
"""Backend stand-in: one small HTTP server for every path the app calls.

It stands in for the app's own backend (relative paths under the string resources gengyun_base_url
= /gengyun/ and base_url = /zzb/) and for the outside hosts the code names (news portal, weather
and article APIs, image hosts), which the app's JVM reaches through it as an HTTP proxy
(http.proxyHost/http.proxyPort). Data lives in memory, seeded from data/*.json; routes/*.py hold the
paths, each doing the real work on that data. Uploads are kept and served back under /files/.

    python3 stubs/server/server.py [--port 18765]
"""
import copy
import email.parser
import email.policy
import glob
import importlib
import io
import json
import os
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = 18765
ROUTES = {}          # (prefix, path) -> handler(req) ; prefix is 'gengyun', 'zzb' or a host name
SEED = {}
db = {}
files = {}           # name -> (content type, bytes)
failing = set()      # paths whose next request answers 500 (set by the tests through /__fail)
lock = threading.RLock()


def route(prefix, *paths):
    def register(fn):
        for p in paths:
            ROUTES[(prefix, p)] = fn
        return fn
    return register


class Request:
    """What a handler gets: the merged query and form params, the uploaded files, the host; lists
    holds each multipart field's values in order (a field sent more than once, e.g. name[], keeps all)."""

    def __init__(self, host, path, params, uploads, lists=None):
        self.host, self.path, self.params, self.uploads = host, path, params, uploads
        self.lists = lists or {}

    def get(self, key, default=None):
        v = self.params.get(key)
        return default if v is None or v == '' else v

    def int(self, key, default=0):
        try:
            return int(self.get(key, default))
        except (TypeError, ValueError):
            return default


def base():
    return 'http://127.0.0.1:%d' % PORT


def save_upload(filename, data, content_type='application/octet-stream'):
    """Stores an uploaded file and returns its path under /files/."""
    with lock:
        name = '%d_%d_%s' % (int(time.time() * 1000), len(files), os.path.basename(filename or 'file'))
        files[name] = (content_type, data)
    return 'files/' + name


def next_id(table):
    rows = db.setdefault(table, [])
    return str(max([int(r.get('id', 0)) for r in rows if str(r.get('id', '')).isdigit()] + [0]) + 1)


def page(rows, req, size_key='pagesize', page_key='p', default_size=20):
    """Pages a list by the request's page number (from 1) and page size."""
    size = req.int(size_key, default_size) or default_size
    p = max(req.int(page_key, 1), 1)
    return rows[(p - 1) * size:p * size]


def shanghai(fmt, t=None):
    """Now (or the epoch time t) written as the app's users read a clock: in Asia/Shanghai (UTC+8)."""
    return time.strftime(fmt, time.gmtime((time.time() if t is None else t) + 8 * 3600))


def reset():
    with lock:
        db.clear()
        db.update(copy.deepcopy(SEED))
        files.clear()
        failing.clear()


def png(width=64, height=48, rgb=(200, 60, 60)):
    """A small solid PNG, for image paths the seed data names."""
    import struct
    import zlib
    raw = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_SERVER_LOG'):
            sys.stderr.write('stub-server: ' + fmt % args + '\n')

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        host = url.hostname or '127.0.0.1'
        params = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        uploads, lists = {}, {}
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        ctype = self.headers.get('Content-Type', '')
        if body and ctype.startswith('multipart/form-data'):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
            for part in msg.iter_parts():
                name = part.get_param('name', header='content-disposition')
                data = part.get_payload(decode=True) or b''
                if part.get_filename():
                    uploads[name] = save_upload(part.get_filename(), data, part.get_content_type())
                else:
                    params[name] = data.decode('utf-8', 'replace')
                lists.setdefault(name, []).append(uploads[name] if part.get_filename() else params[name])
        elif body:
            for k, v in urllib.parse.parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items():
                params[k] = v[-1]
        path = url.path.lstrip('/')
        if host in ('127.0.0.1', 'localhost'):
            prefix, _, rest = path.partition('/')
        else:
            prefix, rest = host, path
        if rest.startswith('files/') or path.startswith('files/'):
            name = rest.split('files/', 1)[1] if rest.startswith('files/') else path[6:]
            if name in files:
                return self.reply(200, files[name][1], files[name][0])
            if name.endswith(('.png', '.jpg', '.jpeg', '.gif')):
                return self.reply(200, png(), 'image/png')
            return self.reply(404, b'not found', 'text/plain')
        if path == '__reset':
            reset()
            return self.reply(200, b'{"status":1}', 'application/json')
        if path == '__fail':
            failing.add(params.get('path'))
            return self.reply(200, b'{"status":1}', 'application/json')
        if prefix + '/' + rest in failing:
            failing.discard(prefix + '/' + rest)
            return self.reply(500, b'server error', 'text/plain')
        handler = ROUTES.get((prefix, rest))
        if handler is None:
            return self.reply(404, ('no route %s %s' % (prefix, rest)).encode(), 'text/plain')
        with lock:
            result = handler(Request(host, rest, params, uploads, lists))
        if isinstance(result, tuple):
            return self.reply(200, result[1], result[0])
        data = result if isinstance(result, (bytes, str)) else json.dumps(result, ensure_ascii=False)
        self.reply(200, data.encode('utf-8') if isinstance(data, str) else data, 'application/json; charset=utf-8')

    def reply(self, code, data, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def load():
    for f in sorted(glob.glob(os.path.join(HERE, 'data', '*.json'))):
        with open(f, encoding='utf-8') as fh:
            for table, rows in json.load(fh).items():
                SEED.setdefault(table, []).extend(rows)
    sys.path.insert(0, HERE)
    for f in sorted(glob.glob(os.path.join(HERE, 'routes', '*.py'))):
        importlib.import_module('routes.' + os.path.basename(f)[:-3])
    reset()


def main():
    global PORT
    if '--port' in sys.argv:
        PORT = int(sys.argv[sys.argv.index('--port') + 1])
    load()
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print('stub server on 127.0.0.1:%d' % PORT, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    sys.modules.setdefault('server', sys.modules[__name__])
    main()
