"""Red pioneers: community projects (claimed by party members), services offered, ledgers, teams."""
import time

from server import route, db, page, next_id
from routes.shequ import shequ


def by_id(table, rid):
    return next((r for r in db[table] if r['id'] == rid), None)


def placed(row):
    """The row with its community's street and name (and phone) filled in from the shequ table."""
    s = shequ(row['shequid'])
    return dict(row, jiedaoid=s['jiedaoid'], shequname=s['username'], shequtel=s['tel'])


def listed(table, req, *keys):
    rows = [placed(r) for r in db[table]]
    rows = [r for r in rows if all(not req.get(k) or r[k] == req.get(k) for k in keys)]
    return page(sorted(rows, key=lambda r: int(r['ctime']), reverse=True), req)


@route('gengyun', 'Project/getpjbyid')
def projects(req):
    return {'projects': listed('projects', req, 'status', 'jiedaoid', 'shequid')}


@route('gengyun', 'Project/getmine')
def mine(req):
    rows = [r for r in db['projects'] if req.get('uid') and r.get('lingquren') == req.get('uid')]
    return {'projects': [placed(r) for r in rows]}


@route('gengyun', 'Project/detail')
def detail(req):
    p = by_id('projects', req.get('id'))
    return {'status': 1, 'project': placed(p)} if p else {'status': 0, 'info': '项目不存在'}


@route('gengyun', 'Project/receive')
def receive(req):
    p, user = by_id('projects', req.get('id')), by_id('users', req.get('uid'))
    if p is None or user is None:
        return {'status': 0, 'info': '认领失败'}
    if p['status'] != '0':
        return {'status': 0, 'info': '该项目已被认领'}
    p.update(status='1', lingquren=user['id'], lingqurenname=user['name'])
    return {'status': 1, 'info': '认领成功'}


@route('gengyun', 'Project/cancel')
def cancel(req):
    p = by_id('projects', req.get('id'))
    if p is None or p['status'] != '1' or p.get('lingquren') != req.get('uid'):
        return {'status': 0, 'info': '只能取消自己认领的项目'}
    p.update(status='0', lingquren='', lingqurenname='')
    return {'status': 1, 'info': '已取消认领'}


@route('gengyun', 'Fw/getlist')
def fuwus(req):
    return {'fuwus': listed('fuwus', req, 'jiedaoid', 'shequid')}


@route('gengyun', 'Fw/postfw')
def postfw(req):
    keys = ('title', 'name', 'tel', 'content', 'shequid', 'fuwutime')
    if not all(req.get(k) for k in keys) or shequ(req.get('shequid')) is None:
        return {'status': 0, 'info': '请填写完整的服务信息'}
    row = {k: req.get(k) for k in keys}
    row.update(id=next_id('fuwus'), fanwei=req.get('fanwei', ''), ctime=str(int(time.time())))
    db['fuwus'].append(row)
    return {'status': 1, 'info': '提交成功'}


@route('gengyun', 'Taizhang/getlist')
def taizhang(req):
    return {'list': listed('taizhang', req, 'jiedaoid')}


@route('gengyun', 'Banzu/detail')
def banzu(req):
    b = by_id('banzu', req.get('banzu'))
    return {'banzu': b} if b else {'status': 0, 'info': '班组不存在'}
