"""The party-building tab's outside data: red matrix points (by distance, community, street or all)
and the city news portal (api.newsportal.example: paged news by cursor, guide news, a news page)."""
import math

from server import route, db

PORTAL = 'api.newsportal.example'
NEWS = [{'newsId': str(1000 + i), 'newsType': 20000 if i == 5 else 10000, 'channelid': '2001000000000000',
         'guideid': '100009902' if i > 20 else '', 'title': '烟台新闻第%d条' % i,
         'guideImage': 'http://%s/files/guide%d.png' % (PORTAL, i), 'guideImages': ['http://%s/files/news%d.png' % (PORTAL, i)],
         'pubDate': '2026-04-%02d 08:%02d:00' % (i, i), 'author': '烟台日报',
         'linkUrl': 'http://%s/news.html?id=%d' % (PORTAL, 1000 + i)} for i in range(1, 24)]


def distance(lat1, lng1, lat2, lng2):
    """Metres between two points (haversine)."""
    p1, p2, dl = math.radians(lat1), math.radians(lat2), math.radians(lng2 - lng1)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def near(r, req):
    try:
        return distance(float(r['lat']), float(r['lng']), float(req.get('lat')), float(req.get('lng'))) <= req.int('radius')
    except (TypeError, ValueError):
        return False


@route('gengyun', 'Redmatrix/getlist')
def redmatrix(req):
    t = req.get('searchtype')
    test = {'1': lambda r: near(r, req), '2': lambda r: r['shequid'] == req.get('shequid'),
            '3': lambda r: r['jiedaoid'] == req.get('jiedaoid'), '4': lambda r: True}.get(t)
    if test is None:
        return {'status': 0, 'info': '参数错误'}
    return {'status': 1, 'redmatrix': [r for r in db['redmatrix'] if test(r)]}


@route(PORTAL, 'top/V10/News/getNews')
def portal_news(req):
    rows = sorted((n for n in NEWS if n['channelid'] == req.get('channelid')), key=lambda n: -int(n['newsId']))
    if req.get('last_newsid'):
        rows = [n for n in rows if int(n['newsId']) < req.int('last_newsid')]
    return {'status': 1, 'data': rows[:req.int('page_count', 20)]}


@route(PORTAL, 'top/V10/News/getBlockNews')
def portal_block(req):
    return {'status': 1, 'data': [n for n in NEWS if n['guideid'] == req.get('guideid')]}


@route(PORTAL, 'news.html')
def portal_page(req):
    n = next((n for n in NEWS if n['newsId'] == req.get('id')), None)
    body = '<h3>%s</h3><p>%s %s</p>' % (n['title'], n['author'], n['pubDate']) if n else '新闻不存在'
    return 'text/html; charset=utf-8', ('<html><meta charset="utf-8"><body>%s</body></html>' % body).encode()
