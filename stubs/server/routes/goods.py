"""Second-hand goods: the lists (by street, community, category, keyword, poster) and posting one."""
import time

from server import route, db, page, next_id, base, SEED
from routes.shequ import shequ

TABLES = {'dangyuan': 'users', 'qunzhong': 'qunzhong', 'shanghu': 'shanghu'}


def place(g, s):
    g.update(shequid=s['id'], shequname=s['username'], jiedaoid=s['jiedaoid'], jiedaoname=s['jiedaoname'])


# Seed goods give their age in seconds ("ago"); images are served as small PNGs.
for g in SEED.get('goods', []):
    g['ctime'] = str(int(time.time()) - g.pop('ago'))
    place(g, next(s for s in SEED['shequ'] if s['id'] == g['shequid']))
    for n in (1, 2, 3):
        g['img%d' % n] = '%s/files/goods%s_%d.png' % (base(), g['id'], n)


def newest(rows):
    return sorted(rows, key=lambda g: int(g['ctime']), reverse=True)


@route('gengyun', 'Goods/getGoods')
def get_goods(req):
    rows = db['goods']
    if req.get('shequid'):
        rows = [g for g in rows if g['shequid'] == req.get('shequid')]
    elif req.get('jiedaoid'):
        rows = [g for g in rows if g['jiedaoid'] == req.get('jiedaoid')]
    if req.get('category'):
        rows = [g for g in rows if g['categoryid'] == req.get('category')]
    if req.get('keyword'):
        rows = [g for g in rows if req.get('keyword') in g['title'] + g['info']]
    return {'status': 1, 'goods': page(newest(rows), req)}


@route('gengyun', 'Goods/getGoodsByUid')
def get_goods_by_uid(req):
    return {'status': 1, 'data': newest(g for g in db['goods']
                                        if g['uid'] == req.get('uid') and g['shenfen'] == req.get('shenfen'))}


@route('gengyun', 'Goods/fabu')
def fabu(req):
    table = TABLES.get(req.get('shenfen'))
    poster = next((u for u in db.get(table, []) if u['id'] == req.get('uid')), None)
    if poster is None:
        return {'status': 0, 'info': '请先登录'}
    if not req.get('title') or not req.get('price') or req.int('categoryid') not in range(1, 10):
        return {'status': 0, 'info': '信息不完整'}
    g = {k: req.get(k, '') for k in ('uid', 'shenfen', 'categoryid', 'title', 'info', 'name', 'tel', 'price', 'addr')}
    g.update(id=next_id('goods'), ctime=str(int(time.time())))
    # The post names no place: a good lies in its poster's community.
    place(g, shequ(poster['shequid']))
    for n in range(1, 10):
        if 'img%d' % n in req.uploads:
            g['img%d' % n] = '%s/%s' % (base(), req.uploads['img%d' % n])
    db['goods'].append(g)
    return {'status': 1, 'info': '发布成功', 'id': g['id']}
