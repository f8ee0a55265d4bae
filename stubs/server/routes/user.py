"""Accounts of the three roles: party members (users), residents (qunzhong), merchants (shanghu):
logins, registrations, profile edits, password reset, departments, points and the push client id."""
from server import route, db, base, next_id
from routes.shequ import shequ


def public(row):
    return {k: v for k, v in row.items() if k != 'password'}


def find(table, **keys):
    return next((r for r in db[table] if all(r.get(k) == v for k, v in keys.items())), None)


def check(table, req):
    """The row whose username and password match, or the reason it is refused."""
    row = find(table, username=req.get('username'))
    if row is None:
        return None, '用户名不存在'
    if row['password'] != req.get('password'):
        return None, '密码错误'
    if req.get('clientid'):
        row['clientid'] = req.get('clientid')
    return row, None


def copy(row, req, *keys):
    row.update({k: req.get(k) for k in keys if req.get(k) is not None})


def place(row, sid):
    """Sets a resident's or merchant's community (and its street) from the community id."""
    s = shequ(sid)
    if s:
        row.update(shequid=s['id'], shequname=s['username'], jiedaoid=s['jiedaoid'], jiedaoname=s['jiedaoname'])


@route('gengyun', 'User/checklogin')
def user_login(req):
    row, info = check('users', req)
    return {'status': 1, 'user': public(row)} if row else {'status': 0, 'info': info}


@route('gengyun', 'User/personLogin')
def person_login(req):
    row, info = check('qunzhong', req)
    return {'status': 1, 'user': public(row)} if row else {'status': 0, 'info': info}


@route('gengyun', 'Shanghu/checklogin')
def shanghu_login(req):
    row, info = check('shanghu', req)
    return {'status': 1, 'shanghu': public(row)} if row else {'status': 0, 'info': info}


@route('gengyun', 'User/userCheck')
def user_check(req):
    row = find('users', name=req.get('name'), idnumber=req.get('idnumber'))
    if row is None:
        return {'status': 0, 'info': '未找到该党员信息，请联系所在支部'}
    if row['username']:
        return {'status': 0, 'info': '该党员已注册，请直接登录'}
    return {'status': 1, 'info': '', 'user': public(row)}


@route('gengyun', 'User/getinfo')
def user_info(req):
    row = find('users', name=req.get('name'), zhibuid=req.get('zhibuid'))
    return {'status': 1, 'info': '', 'user': public(row)} if row else {'status': 0, 'info': '未找到该党员信息'}


@route('gengyun', 'User/getdept')
def departments(req):
    return [{'id': d['id'], 'name': d['name']} for d in db['dept'] if d['parentid'] == req.get('id', '0')]


@route('gengyun', 'User/reg')
def user_reg(req):
    row = find('users', id=req.get('uid'), idnumber=req.get('idnumber'))
    if row is None:
        return {'status': 0, 'info': '未找到该党员信息'}
    if row['username']:
        return {'status': 0, 'info': '该党员已注册，请直接登录'}
    if find('users', username=req.get('username')):
        return {'status': 0, 'info': '用户名已存在'}
    copy(row, req, 'username', 'password', 'tel', 'address', 'zhiwu', 'workunit', 'clientid')
    return {'status': 1, 'info': '注册成功'}


@route('gengyun', 'User/modi')
def user_modi(req):
    row = find('users', id=req.get('uid'), idnumber=req.get('idnumber'))
    if row is None:
        return {'status': 0, 'info': '未找到该党员信息'}
    copy(row, req, 'tel', 'address', 'zhiwu', 'workunit')
    return {'status': 1, 'info': '修改成功'}


@route('gengyun', 'User/modipwd')
def modify_password(req):
    shenfen = req.get('shenfen')
    if shenfen == 'shanghu':
        row = find('shanghu', username=req.get('username'), name=req.get('name'), tel=req.get('tel'))
    else:
        row = find('users' if shenfen == 'dangyuan' else 'qunzhong', username=req.get('username'),
                   idnumber=req.get('idnumber'))
    if row is None or not req.get('pwd'):
        return {'status': 0, 'info': '账号信息不符，无法修改密码'}
    row['password'] = req.get('pwd')
    return {'status': 1, 'info': '密码修改成功，请使用新密码登录'}


@route('gengyun', 'User/personReg')
def person_reg(req):
    if find('qunzhong', username=req.get('username')):
        return {'status': 0, 'info': '用户名已存在'}
    row = {'id': next_id('qunzhong'), 'name': '', 'tel': '', 'address': '', 'idnumber': '', 'sex': '', 'work': ''}
    copy(row, req, 'username', 'password', 'name', 'tel', 'address', 'idnumber', 'sex', 'work')
    place(row, req.get('shequid'))
    db['qunzhong'].append(row)
    return {'status': 1, 'user': public(row)}


@route('gengyun', 'User/personUpdate')
def person_update(req):
    row = find('qunzhong', id=req.get('personid'))
    if row is None:
        return {'status': 0, 'info': '未找到该用户'}
    copy(row, req, 'name', 'tel', 'address', 'idnumber', 'sex', 'work')
    place(row, req.get('shequid'))
    return {'status': 1, 'user': public(row)}


def store_files(row, req):
    row.update({k: base() + '/' + v for k, v in req.uploads.items()})


@route('gengyun', 'Shanghu/reg')
def shanghu_reg(req):
    if find('shanghu', username=req.get('username')):
        return {'status': 0, 'info': '用户名已存在'}
    row = dict.fromkeys(('zhizhaoimg', 'farenimga', 'farenimgb', 'addrimg', 'tese', 'detail', 'cover',
                         'pic1', 'pic2', 'pic3', 'pic4', 'pic5', 'token', 'groupId'), '')
    row.update(id=next_id('shanghu'), status='0')
    copy(row, req, 'username', 'password', 'name', 'tel', 'hangyeid', 'address', 'latitude', 'longitude')
    place(row, req.get('shequid'))
    store_files(row, req)
    db['shanghu'].append(row)
    return {'status': 1, 'shanghu': public(row)}


@route('gengyun', 'Shanghu/modi')
def shanghu_modi(req):
    """With shenhe=1 the reviewed data changed (back to review, status 0); else the details (3)."""
    row = find('shanghu', id=req.get('shid'), username=req.get('username'))
    if row is None:
        return {'status': 0, 'info': '未找到该商户'}
    copy(row, req, 'password', 'tel', 'hangyeid', 'address', 'latitude', 'longitude', 'tese', 'detail')
    if req.get('shenhe'):
        place(row, req.get('shequid'))
    store_files(row, req)
    row['status'] = '0' if req.get('shenhe') else '3'
    return {'status': 1, 'shanghu': public(row)}


@route('gengyun', 'Shanghu/getinfo')
def shanghu_info(req):
    row = find('shanghu', id=req.get('shid'))
    return {'status': 1 if row else 0, 'shanghu': public(row) if row else None}


@route('gengyun', 'User/getcredit')
def credit(req):
    row = find('users', id=req.get('uid')) or {}
    return {'credit': str(row.get('credit', 0)), 'month': str(row.get('monthcredit', 0))}


@route('gengyun', 'User/personCreditRankInZhibu')
def rank_in_branch(req):
    me = find('users', id=req.get('uid'))
    if me is None:
        return {'status': 0, 'info': '未找到该党员'}
    rows = sorted((u for u in db['users'] if u['zhibuid'] == me['zhibuid']), key=lambda u: -u['credit'])
    return {'status': 1, 'data': [{'uid': u['id'], 'name': u['name'], 'num': str(u['credit'])} for u in rows]}


@route('gengyun', 'User/saveclientid')
def save_client_id(req):
    row = find('users', id=req.get('uid'))
    if row is None:
        return {'status': 0, 'info': '未找到该党员'}
    row['clientid'] = req.get('clientid')
    return {'status': 1}
