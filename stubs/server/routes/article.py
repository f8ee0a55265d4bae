"""Articles by channel: the lists, the recommended ones, one article, and a user's reads."""
from server import route, db, page


def read_by(uid, aid):
    return any(r['uid'] == uid and r['articleid'] == aid for r in db['article_reads'])


def row(a, uid):
    return {'id': a['id'], 'channelid': a['channelid'], 'title': a['title'], 'image': a['image'],
            'pub_date': a['pub_date'], 'keywords': a['keywords'], 'extra': a.get('extra', 0),
            'extraurl': a.get('extraurl', ''), 'read': 1 if uid and read_by(uid, a['id']) else 0}


@route('gengyun', 'Article/getlist')
def getlist(req):
    rows = sorted((a for a in db['articles'] if a['channelid'] == req.get('channelid')),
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
    if not uid or not any(a['id'] == aid for a in db['articles']):
        return {'status': 0, 'info': '学习记录提交失败'}
    if read_by(uid, aid):
        return {'status': 0, 'info': '您已学习过该文章'}
    db['article_reads'].append({'uid': uid, 'articleid': aid})
    return {'status': 1, 'info': '已完成学习'}
