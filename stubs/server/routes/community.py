"""The community tab: notices per community (Gonggao), street news (Dongtai), activities (Huodong)."""
from server import route, db, page
from routes.shequ import shequ


def newest(table, key, value):
    return sorted((r for r in db[table] if r[key] == value), key=lambda r: int(r['ctime']), reverse=True)


def find(table, rid):
    return next((r for r in db[table] if r['id'] == rid), None)


@route('gengyun', 'Gonggao/getgg')
def gonggao_list(req):
    return {'list': page(newest('gonggao', 'shequid', req.get('shequid')), req)}


@route('gengyun', 'Gonggao/detail')
def gonggao_detail(req):
    g = find('gonggao', req.get('ggid'))
    return {'status': 1 if g else 0, 'gonggao': g}


@route('gengyun', 'Dongtai/getlist')
def dongtai_list(req):
    return {'list': page(newest('dongtai', 'jiedaoid', req.get('jiedaoid')), req)}


@route('gengyun', 'Dongtai/detail')
def dongtai_detail(req):
    d = find('dongtai', req.get('dtid'))
    return {'status': 1 if d else 0, 'dongtai': d}


@route('gengyun', 'Huodong/gethd')
def huodong_list(req):
    s = shequ(req.get('shequid'))
    return {'shequname': s['username'] if s else '', 'huodongs': page(newest('huodong', 'shequid', req.get('shequid')), req)}
