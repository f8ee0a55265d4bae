"""Messages (street, community, personal) with a read flag per user; a community's chat group members."""
import time

from server import route, db, SEED, png, shanghai
from routes.shequ import shequ
from routes.user import public

# Seed messages give their age in seconds ("ago").
for m in SEED.get('msg', []):
    m['ctime'] = str(int(time.time()) - m.pop('ago'))


def item(m, uid):
    read = any(r['uid'] == uid and r['msgid'] == m['id'] for r in db['msgread'])
    return {'id': m['id'], 'title': m['title'], 'content': m['content'], 'ctime': m['ctime'], 'read': int(read)}


@route('gengyun', 'Msg/getlistByUid')
def getlist(req):
    uid = req.get('uid')
    user = next((u for u in db['users'] if u['id'] == uid), None)
    if user is None:
        return {'status': 0, 'list': {'jiedao': [], 'shequ': [], 'geren': []}}
    to = {'jiedao': shequ(user['shequid'])['jiedaoid'], 'shequ': user['shequid'], 'geren': uid}
    rows = sorted(db['msg'], key=lambda m: int(m['ctime']), reverse=True)
    return {'status': 1, 'list': {k: [item(m, uid) for m in rows if m['scope'] == k and m['to'] == v]
                                  for k, v in to.items()}}


@route('gengyun', 'Msg/detail')
def detail(req):
    m = next((m for m in db['msg'] if m['id'] == req.get('id')), None)
    if m is None:
        return {'status': 0, 'info': '消息不存在'}
    date = shanghai('%y-%m-%d %H:%M:%S', int(m['ctime']))
    return {'status': 1, 'msg': {'msgid': m['id'], 'title': m['title'], 'content': m['content'], 'pub_date': date}}


@route('gengyun', 'Msg/hadRead')
def had_read(req):
    r = {'uid': req.get('uid'), 'msgid': req.get('id')}
    if not any(m['id'] == r['msgid'] for m in db['msg']) or not r['uid']:
        return {'status': 0}
    if r not in db['msgread']:
        db['msgread'].append(r)
    return {'status': 1}


@route('gengyun', 'Shanghu/getAllGroupUser')
def group_users(req):
    sq = req.get('sqid')
    return {'status': 1,
            'users': [{'info': public(s)} for s in db['shanghu'] if s['shequid'] == sq and s['status'] == '1'],
            'admin': [public(u) for u in db['users'] if u['shequid'] == sq and u['type'] == '1']}


# The members' icons (by industry id, "00" for admins).
route('static.example', *['wx/dj/Public/touxiang/nearby_%02d.png' % i for i in range(100)])(
    lambda req: ('image/png', png(48, 48, (60, 120, 200))))
