"""Splash and settings: the ad, the app's settings, the version check and the update file."""
from server import route, db, base


@route('gengyun', 'System/getAdv')
def get_adv(req):
    ads = [a for a in db['adv'] if a.get('enabled')]
    if not ads:
        return {'status': 0, 'info': '暂无广告'}
    return {'status': 1, 'topadv': ads[-1]}


@route('gengyun', 'Apiparam/getlist')
def apiparam_list(req):
    return {'status': 1, 'data': [{'k': p['k'], 'v': p['v']} for p in db['apiparam']]}


def apk(v):
    """The update file of version v (bytes standing in for its APK)."""
    return bytes((i * 7 + int(v['version'])) % 256 for i in range(v['size']))


def latest():
    return max(db['version'], key=lambda v: int(v['version']))


@route('gengyun', 'System/checkVersion')
def check_version(req):
    v = latest()
    if int(v['version']) <= req.int('version'):
        return {'status': 'latest', 'info': '已是最新版本'}
    return {'status': 'update', 'data': {
        'version': v['version'], 'versionname': v['versionname'], 'description': v['description'],
        'filename': '%s/gengyun/System/download?version=%s' % (base(), v['version']), 'filesize': v['size']}}


@route('gengyun', 'System/download')
def download(req):
    v = next(v for v in db['version'] if v['version'] == req.get('version'))
    return 'application/vnd.android.package-archive', apk(v)
