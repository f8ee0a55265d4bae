"""Splash and settings: the ad, the app's settings, the version check."""
from server import route, db


@route('gengyun', 'System/getAdv')
def get_adv(req):
    ads = [a for a in db['adv'] if a.get('enabled')]
    if not ads:
        return {'status': 0, 'info': '暂无广告'}
    return {'status': 1, 'topadv': ads[-1]}


@route('gengyun', 'Apiparam/getlist')
def apiparam_list(req):
    return {'status': 1, 'data': [{'k': p['k'], 'v': p['v']} for p in db['apiparam']]}
