"""Floating party members (their own accounts, with points) and their posts."""
from server import route, db, base, page, next_id, shanghai
from routes.user import check


def url(path):
    return path and '%s/%s' % (base(), path)


def post_row(p):
    row = {k: p[k] for k in ('id', 'title', 'content', 'pubDate', 'zhibo', 'tuijian')}
    row['video'] = url(p.get('video'))
    for i, img in enumerate(p['images'], 1):
        row['img%d' % i] = url(img)
    return row


def member(m):
    return {'id': m['id'], 'name': m['name'], 'jifen': m['jifen']}


@route('gengyun', 'Liudong/getlist')
def getlist(req):
    rows = sorted(db['liudong_posts'], key=lambda p: p['pubDate'], reverse=True)
    return {'status': 1, 'list': [post_row(p) for p in page(rows, req, default_size=5)]}


@route('gengyun', 'Liudong/checklogin')
def checklogin(req):
    row, info = check('liudong_users', req)
    return {'status': 1, 'user': member(row)} if row else {'status': 0, 'info': info}


@route('gengyun', 'Liudong/allusers')
def allusers(req):
    return {'status': 1, 'user': [member(m) for m in db['liudong_users']]}


@route('gengyun', 'Liudong/fabu')
def fabu(req):
    ids = (req.get('users') or '').split(',')
    users = [m for m in db['liudong_users'] if m['id'] in ids]
    if not req.get('title') or not users or not any(m['id'] == req.get('uid') for m in db['liudong_users']):
        return {'status': 0, 'info': '发布失败'}
    for m in users:
        m['jifen'] += req.int('jifen')
    images = [req.uploads['img%d' % i] for i in range(1, 10) if 'img%d' % i in req.uploads]
    db['liudong_posts'].append({
        'id': next_id('liudong_posts'), 'uid': req.get('uid'), 'title': req.get('title'),
        'content': req.get('content', ''), 'zhibo': req.get('zhibo', ''), 'tuijian': 0,
        'pubDate': shanghai('%Y-%m-%d %H:%M:%S'), 'video': req.uploads.get('video', ''),
        'images': images, 'users': req.get('users'), 'jifen': req.int('jifen')})
    return {'status': 1, 'info': '提交成功'}
