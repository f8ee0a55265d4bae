"""The organisation-department part (base_url /zzb/): accounts, departments, menus of forms, the
forms' records with their check status, notices, the version check."""
import time

from server import route, db, page, next_id, SEED

# Enough rows to page through: 三会一课 records of huamao, study bulletins sent to 向阳街道党工委.
SEED['zzb_records'] += [{'id': str(100 + i), 'tbNum': 'tb_sanhui', 'uid': '3', 'did': '4', 'check_status': 2,
                         'addtime': str(1704067200 + i * 604800), 'check_remark': None,
                         'values': {'description': '第%d次支部委员会' % i, 'hysj': '2024-01-01'}} for i in range(1, 24)]
SEED['zzb_notices'] += [{'id': str(100 + i), 'title': '第%d期学习简报' % i, 'content': '学习简报第%d期。' % i,
                         'senddid': '1', 'addtime': str(1704067200 + i * 86400), 'file': '', 'receivers': ['2'],
                         'read': ['2']} for i in range(1, 23)]
APK = b'PK\x03\x04' + b'\0' * 2044


def find(table, id):
    return next((r for r in db[table] if r['id'] == id), None)


def depart(did):
    return find('zzb_departs', did) or {}


def subtree(did):
    ids = [did]
    for d in db['zzb_departs']:
        if d['pid'] in ids:
            ids.append(d['id'])
    return ids


def form(tbNum):
    return next((f['config'] for f in db['zzb_forms'] if f['tbNum'] == tbNum), None)


@route('zzb', 'checkversion')
def checkversion(req):
    v = dict(db['zzb_version'][0], filesize=len(APK))
    return {'status': 'update', 'data': v} if req.int('version') < int(v['version']) else {'status': 'latest'}


@route('zzb', 'download/zzb_v2.apk')
def apk(req):
    return 'application/vnd.android.package-archive', APK


@route('zzb', 'dologin')
def dologin(req):
    if not req.get('username') or not req.get('password'):
        return {'status': 'wrongparam'}
    u = next((u for u in db['zzb_users'] if u['username'] == req.get('username')), None)
    status = ('unexist' if u is None else 'wrongpassword' if u['password'] != req.get('password')
              else 'forbidden' if u['status'] != '1' else 'appforbidden' if u['app'] != '1' else 'success')
    if status != 'success':
        return {'status': status}
    d = depart(u['did'])
    data = {k: u[k] for k in ('id', 'username', 'nickname', 'mobile', 'did', 'defaultpass', 'channelid') if k in u}
    return {'status': status, 'data': dict(data, departname=d['departname'], departtype=d['departtype'])}


@route('zzb', 'bindchannelid')
def bindchannelid(req):
    u = find('zzb_users', req.get('uid'))
    if u is None or not req.get('channelid'):
        return {'status': 'wrongparam'}
    u['channelid'] = req.get('channelid')
    return {'status': 'success'}


@route('zzb', 'changepwd')
def changepwd(req):
    u = find('zzb_users', req.get('uid'))
    if u is None or not req.get('oldpass') or not req.get('newpass'):
        return {'status': 'wrongparam'}
    if u['password'] != req.get('oldpass'):
        return {'status': 'wrongpass'}
    if req.get('newpass') == u['password']:
        return {'status': 'sameToOldpass'}
    u.update(password=req.get('newpass'), defaultpass='0')
    return {'status': 'success'}


@route('zzb', 'getmenu')
def getmenu(req):
    def channel(c):
        return {'id': c['id'], 'title': c['title'], 'tbNum': c.get('tbNum', ''),
                'children': [channel(k) for k in c.get('children', [])]}
    return {'status': 'success', 'data': [channel(c) for c in db['zzb_menus'] if req.get('menutype') in c['types']]}


@route('zzb', 'getchilddepartsbybid')
def getchilddeparts(req):
    if not find('zzb_departs', req.get('pid')):
        return {'status': 'wrongparam'}
    return {'status': 'success', 'data': [dict(d, childExist=1 if len(subtree(d['id'])) > 1 else 0)
                                          for d in db['zzb_departs'] if d['pid'] == req.get('pid')]}


@route('zzb', 'getdeparttree')
def getdeparttree(req):
    def node(d):
        kids = [node(k) for k in db['zzb_departs'] if k['pid'] == d['id']]
        return dict({'id': d['id'], 'departname': d['departname']}, **({'children': kids} if kids else {}))
    return {'status': 'success', 'data': node(depart('1'))['children']}


def notices_of(did):
    return sorted((n for n in db['zzb_notices'] if did in n['receivers']), key=lambda n: int(n['addtime']), reverse=True)


def notice(n):
    return {k: n[k] for k in ('id', 'title', 'content', 'addtime', 'file')} | {'senddepart': depart(n['senddid']).get('departname', '')}


@route('zzb', 'getnoticecount')
def getnoticecount(req):
    return {'status': 'success', 'data': sum(req.get('did') not in n['read'] for n in notices_of(req.get('did')))}


@route('zzb', 'getnotices')
def getnotices(req):
    if not find('zzb_departs', req.get('did')):
        return {'status': 'wrongparam'}
    return {'status': 'success', 'data': [notice(n) for n in page(notices_of(req.get('did')), req, 'pageSize')]}


@route('zzb', 'getnoticedetail')
def getnoticedetail(req):
    n = find('zzb_notices', req.get('id'))
    if n is None:
        return {'status': 'fail'}
    if req.get('did') and req.get('did') not in n['read']:
        n['read'].append(req.get('did'))
    return {'status': 'success', 'data': notice(n)}


@route('zzb', 'sendnotice')
def sendnotice(req):
    u, to = find('zzb_users', req.get('senduid')), req.lists.get('receivedid[]', [])
    if u is None or not req.get('title') or not to:
        return {'status': 'wrongparam'}
    db['zzb_notices'].append({'id': next_id('zzb_notices'), 'title': req.get('title'), 'content': req.get('content', ''),
                              'senddid': u['did'], 'addtime': str(int(time.time())), 'file': '', 'receivers': to, 'read': []})
    return {'status': 'success'}


def listed(r):
    return {'id': r['id'], 'description': r['values'].get('description', ''), 'departname': depart(r['did']).get('departname', ''),
            'addtime': r['addtime'], 'check_status': r['check_status']}


@route('zzb', 'getlist')
def getlist(req):
    rows = [r for r in db['zzb_records'] if r['tbNum'] == req.get('tbNum')
            and (not req.get('uid') or r['uid'] == req.get('uid')) and (not req.get('did') or r['did'] in subtree(req.get('did')))
            and (not req.get('check_status') or r['check_status'] == req.int('check_status'))]
    rows.sort(key=lambda r: (int(r['addtime']), int(r['id'])), reverse=True)
    return {'status': 'success', 'data': [listed(r) for r in page(rows, req, 'pageSize')]}


def record(req):
    r = find('zzb_records', req.get('id'))
    return r if r and r['tbNum'] == req.get('tbNum') else None


@route('zzb', 'getdetail', 'getmaindetail')
def getdetail(req):
    r = record(req)
    if r is None:
        return {'status': 'fail'}
    config = form(r['tbNum'])
    data = {k: r['values'].get(k) for step in config.values() for k in step}
    return {'status': 'success', 'data': {'formConfig': config, 'data': dict(data, check_remark=r['check_remark'])}}


@route('zzb', 'getformconfig')
def getformconfig(req):
    config = form(req.get('tbNum'))
    return {'status': 'success', 'data': config} if config else {'status': 'wrongparam'}


@route('zzb', 'modifycheckstatus')
def modifycheckstatus(req):
    r = record(req)
    if r is None or req.int('check_status') != 1 or r['check_status'] not in (0, 3):
        return {'status': 'fail'}
    r['check_status'] = 1
    return {'status': 'success'}


@route('zzb', 'deleteSq')
def deletesq(req):
    r = record(req)
    if not req.get('tbNum') or not req.get('id'):
        return {'status': 'wrongparam', 'info': '参数错误'}
    if r is None:
        return {'status': 'fail', 'info': '记录不存在'}
    if r['check_status'] in (1, 2):
        return {'status': 'limit', 'info': '已提交审核的记录不能删除'}
    db['zzb_records'].remove(r)
    return {'status': 'success', 'info': '删除成功'}


def store(r, req):
    """Stores the posted fields of the request's step: texts as sent, photos as a comma list of
    stored names (<name>[] both slots, or <name> at slot <name>_photoKey), a video as one name."""
    for k, f in form(r['tbNum']).get(req.get('step'), {}).items():
        files = [p[6:] for p in req.lists.get(k + '[]', req.lists.get(k, [])) if p.startswith('files/')]
        if f['type'] == 'photo' and req.get(k + '_photoKey') and files:
            slots = (r['values'].get(k) or '').split(',') + ['']
            slots[req.int(k + '_photoKey')] = files[0]
            files = [s for s in slots[:2] if s]
        if f['type'] in ('photo', 'video', 'file'):
            if files:
                r['values'][k] = ','.join(files)
        elif k in req.params:
            r['values'][k] = req.params[k]


@route('zzb', 'dosqadd')
def dosqadd(req):
    if not form(req.get('tbNum')) or not find('zzb_users', req.get('uid')) or not find('zzb_departs', req.get('did')):
        return {'status': 'wrongparam', 'info': '参数错误'}
    r = {'id': next_id('zzb_records'), 'tbNum': req.get('tbNum'), 'uid': req.get('uid'), 'did': req.get('did'),
         'addtime': str(int(time.time())), 'check_status': 0, 'check_remark': None, 'values': {}}
    store(r, req)
    db['zzb_records'].append(r)
    return {'status': 'success', 'info': '提交成功', 'data': r['id']}


@route('zzb', 'dosqmodify')
def dosqmodify(req):
    r = record(req)
    if r is None:
        return {'status': 'fail', 'info': '记录不存在'}
    if r['check_status'] == 2:
        return {'status': 'fail', 'info': '已审核通过的记录不能修改'}
    store(r, req)
    if r['check_status'] == 3:
        r.update(check_status=0, check_remark=None)
    return {'status': 'success', 'info': '提交成功'}


@route('zzb', 'videoformat')
def videoformat(req):
    r = record(req)
    if r is not None:
        r.setdefault('bad_videos', []).append(req.get('field'))
    return {'status': 'success'}
