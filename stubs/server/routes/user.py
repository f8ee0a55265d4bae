"""Accounts of the three roles: party members (users), residents (qunzhong), merchants (shanghu)."""
from server import route, db


def public(row):
    return {k: v for k, v in row.items() if k != 'password'}


def check(table, req):
    """The row whose username and password match, or the reason it is refused."""
    row = next((r for r in db[table] if r['username'] == req.get('username')), None)
    if row is None:
        return None, '用户名不存在'
    if row['password'] != req.get('password'):
        return None, '密码错误'
    if req.get('clientid'):
        row['clientid'] = req.get('clientid')
    return row, None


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
