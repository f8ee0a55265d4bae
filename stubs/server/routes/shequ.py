"""Streets (jiedao) and communities (shequ): the lists and a community's details."""
from server import route, db


def shequ(sid):
    return next((s for s in db['shequ'] if s['id'] == str(sid)), None)


def detail(s):
    return {'shequid': s['id'], 'shequname': s['username'], 'jiedaoid': s['jiedaoid'],
            'jiedaoname': s['jiedaoname'], 'tel': s['tel'], 'info': s['info'], 'image': s['image']}


@route('gengyun', 'Shequ/getall')
def getall(req):
    return [{'id': j['id'], 'name': j['name']} for j in db['jiedao']]


@route('gengyun', 'Shequ/getsq')
def getsq(req):
    return [{'id': s['id'], 'username': s['username'], 'jiedaoid': s['jiedaoid']}
            for s in db['shequ'] if s['jiedaoid'] == req.get('jiedaoid')]


@route('gengyun', 'Shequ/detail')
def get_detail(req):
    s = shequ(req.get('id'))
    return {'status': 1 if s else 0, 'project': detail(s) if s else None}
