"""Articles by channel: the lists, the recommended ones, one article, a user's reads and the points
they earn (one per article learned, on the user's row), and the points ranking."""
from server import route, db, page


def read_by(uid, aid):
    return any(r['uid'] == uid and r['articleid'] == aid for r in db['article_reads'])


def row(a, uid):
    return {'id': a['id'], 'channelid': a['channelid'], 'title': a['title'], 'image': a['image'],
            'pub_date': a['pub_date'], 'keywords': a['keywords'], 'extra': a.get('extra', 0),
            'extraurl': a.get('extraurl', ''), 'read': 1 if uid and read_by(uid, a['id']) else 0}


@route('gengyun', 'Article/getlist')
def getlist(req):
    # Link items (extra 1) are listed only to callers that ask for them with extra=1.
    rows = sorted((a for a in db['articles'] if a['channelid'] == req.get('channelid')
                   and (not a.get('extra') or req.get('extra') == '1')),
                  key=lambda a: a['pub_date'], reverse=True)
    return {'list': [row(a, req.get('uid')) for a in page(rows, req)]}


@route('gengyun', 'Article/getTj')
def get_tj(req):
    rows = [a for a in db['articles'] if a.get('tuijian')]
    return {'tuijian': [{'id': a['id'], 'title': a['title'], 'image': a['image']}
                        for a in rows[:req.int('size', len(rows)) or len(rows)]]}


@route('gengyun', 'Article/getcontent')
def getcontent(req):
    a = next((a for a in db['articles'] if a['id'] == req.get('id')), None)
    if a is None:
        return {'status': 0, 'info': '文章不存在'}
    return {'status': 1, 'article': {'id': a['id'], 'title': a['title'], 'content': a['content'],
                                     'pub_date': a['pub_date'], 'readtime': a['readtime']}}


@route('gengyun', 'Article/readarticle')
def readarticle(req):
    uid, aid = req.get('uid'), req.get('articleid')
    user = next((u for u in db['users'] if u['id'] == uid), None)
    if user is None or not any(a['id'] == aid for a in db['articles']):
        return {'status': 0, 'info': '学习记录提交失败'}
    if read_by(uid, aid):
        return {'status': 0, 'info': '您已学习过该文章'}
    db['article_reads'].append({'uid': uid, 'articleid': aid})
    user['credit'] = user.get('credit', 0) + 1
    user['monthcredit'] = user.get('monthcredit', 0) + 1
    return {'status': 1, 'info': '已完成学习'}


@route('gengyun', 'User/getcreditrank')
def creditrank(req):
    rows = [{'credit': u.get('credit', 0), 'name': u['name'], 'zhibuid': u['zhibuid'], 'zhibuname': u['zhibuname']}
            for u in db['users']]
    return sorted(rows, key=lambda r: -r['credit'])
