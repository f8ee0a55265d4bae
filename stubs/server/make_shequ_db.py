#!/usr/bin/env python3
"""Writes src/main/assets/shequ.db (table position, as utils/DBHelper reads it) from the
communities of data/core.json, so the app's polygons agree with the stand-in's communities."""
import json
import os
import sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', '..', 'src', 'main', 'assets', 'shequ.db')
if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.execute('create table position (id integer primary key, shequid text, shequname text, position text)')
for s in json.load(open(os.path.join(HERE, 'data', 'core.json'), encoding='utf-8'))['shequ']:
    db.execute('insert into position (shequid, shequname, position) values (?, ?, ?)',
               (s['id'], s['username'], '_'.join('%s,%s' % tuple(p) for p in s['polygon'])))
db.commit()
db.close()
