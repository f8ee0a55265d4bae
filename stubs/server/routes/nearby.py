"""The nearby tab: merchants near a point and a merchant's info, free services (mianfei) and
discounts (youhui) by community or merchant and their publishing, units (danwei), merchant
activities (sjhuodong) and joining them."""
import math
import time

from server import route, db, page, next_id, base
from routes.shequ import shequ
from routes.user import public

APPROVED = ('1', '3')


def merchant(sid):
    return next((s for s in db['shanghu'] if s['id'] == sid), None)


def metres(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 6371000 * 2 * math.asin(math.sqrt(a))


@route('gengyun', 'Shanghu/getnear')
def getnear(req):
    lat, lng = float(req.get('lat', 0)), float(req.get('lng', 0))
    near = []
    for s in db['shanghu']:
        d = metres(lat, lng, float(s['latitude']), float(s['longitude']))
        if s['status'] in APPROVED and d <= req.int('juli', 3000) and req.get('hangyeid') in (None, s['hangyeid']):
            near.append((d, s))
    return {'status': 1, 'shanghu': [public(s) for d, s in sorted(near, key=lambda x: x[0])]}


def posts(table, keep):
    rows = sorted((r for r in db[table] if keep(r)), key=lambda r: int(r['ctime']), reverse=True)
    return [{k: r.get(k, '') for k in ('id', 'title', 'ctime', 'info', 'img1', 'img2', 'img3', 'img4',
                                        'img5', 'shanghuid')} for r in rows]


def in_shequ(req):
    return lambda r: (merchant(r['shanghuid']) or {}).get('shequid') == req.get('shequid')


def by_shanghu(req):
    return lambda r: r['shanghuid'] == req.get('shanghuid')


@route('gengyun', 'Mianfei/getMfByShequId')
def mf_shequ(req):
    return {'status': 1, 'mianfei': posts('mianfei', in_shequ(req))}


@route('gengyun', 'Mianfei/getMfShanghuId')
def mf_shanghu(req):
    return {'status': 1, 'mianfei': posts('mianfei', by_shanghu(req))}


@route('gengyun', 'Youhui/getYhByShequId')
def yh_shequ(req):
    return {'status': 1, 'youhui': posts('youhui', in_shequ(req))}


@route('gengyun', 'Youhui/getYhByShanghuId')
def yh_shanghu(req):
    return {'status': 1, 'youhui': posts('youhui', by_shanghu(req))}


def publish(table, req):
    s = merchant(req.get('shanghuid'))
    if s is None or s['status'] not in APPROVED:
        return {'status': 0, 'info': '商户未通过审核'}
    if not req.get('title') or not req.get('info'):
        return {'status': 0, 'info': '请输入标题和内容'}
    row = {'id': next_id(table), 'shanghuid': s['id'], 'title': req.get('title'), 'info': req.get('info'),
           'ctime': str(int(time.time()))}
    for i in range(1, 6):
        f = req.uploads.get('img%d' % i)
        row['img%d' % i] = base() + '/' + f if f else ''
    db[table].append(row)
    return {'status': 1, 'info': '提交成功'}


@route('gengyun', 'Mianfei/fabu')
def mf_fabu(req):
    return publish('mianfei', req)


@route('gengyun', 'Youhui/fabu')
def yh_fabu(req):
    return publish('youhui', req)


@route('gengyun', 'Danwei/getdw')
def getdw(req):
    s = shequ(req.get('shequid'))
    rows = [dict(d, shequname=s['username']) for d in db['danwei'] if s and d['shequid'] == s['id']]
    return {'status': 1, 'danwei': rows}


def ended(h):
    return int(h['etime']) < time.time()


def activities(req, past):
    rows = [h for h in db['sjhuodong'] if h['shequid'] == req.get('shequid') and ended(h) == past]
    return sorted(rows, key=lambda h: int(h['etime']), reverse=past)


@route('gengyun', 'SJhuodong/geton')
def geton(req):
    return {'status': 1, 'list': activities(req, False)}


@route('gengyun', 'SJhuodong/getold')
def getold(req):
    return {'status': 1, 'list': page(activities(req, True), req)}


@route('gengyun', 'SJhuodong/detail')
def detail(req):
    h = next((h for h in db['sjhuodong'] if h['id'] == req.get('id')), None)
    return {'status': 1 if h else 0, 'sjhuodong': h}


@route('gengyun', 'SJhuodong/attend')
def attend(req):
    s, hid = merchant(req.get('shanghuid')), req.get('sjhdid')
    h = next((h for h in db['sjhuodong'] if h['id'] == hid), None)
    if s is None or s['status'] not in APPROVED:
        return {'status': 0, 'info': '商户未通过审核'}
    if h is None or ended(h):
        return {'status': 0, 'info': '活动已结束'}
    if any(a['shanghuid'] == s['id'] and a['sjhdid'] == hid for a in db['sjhuodong_attend']):
        return {'status': 0, 'info': '您已参与该活动'}
    db['sjhuodong_attend'].append({'shanghuid': s['id'], 'sjhdid': hid})
    return {'status': 1, 'info': '参与成功'}
