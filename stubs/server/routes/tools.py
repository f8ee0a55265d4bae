"""Outside APIs of the tools tab: weather and air quality (apicloud.mob.com) for a city, computed
for today; the article API's life-knowledge list and article (api.example) and its images; the
news portal's convenience page (常用电话)."""
from datetime import datetime, timedelta, timezone

from server import route, db, page, png, SEED

WEEK = '一二三四五六日'
LEVELS = [(50, '优'), (100, '良'), (150, '轻度污染'), (200, '中度污染'), (300, '重度污染')]


def quality(aqi):
    return next((q for top, q in LEVELS if aqi <= top), '严重污染')


def city(req):
    name = (req.get('city') or '').rstrip('市')
    return next((c for c in db['weather'] if c['city'] == name), None)


def answer(result):
    if result is None:
        return {'retCode': '20402', 'msg': '城市不存在'}
    return {'retCode': '200', 'msg': 'success', 'result': [result]}


@route('apicloud.mob.com', 'v1/weather/query')
def weather(req):
    c, now = city(req), datetime.now(timezone(timedelta(hours=8)))
    if c is None:
        return answer(None)
    future = [{'date': (now + timedelta(i)).strftime('%Y-%m-%d'),
               'week': '今天' if i == 0 else '周' + WEEK[(now + timedelta(i)).weekday()],
               'dayTime': d[0], 'temperature': '%d°C / %d°C' % (d[1], d[2]), 'wind': d[3]}
              for i, d in enumerate(c['days'])]
    return answer({'city': c['city'], 'province': c['province'], 'date': now.strftime('%Y-%m-%d'),
                   'week': '周' + WEEK[now.weekday()], 'time': now.strftime('%H:%M'),
                   'weather': c['weather'], 'temperature': '%d℃' % c['temperature'],
                   'humidity': '湿度：%d%%' % c['humidity'], 'wind': c['wind'], 'future': future})


@route('apicloud.mob.com', 'environment/query')
def environment(req):
    c, now = city(req), datetime.now(timezone(timedelta(hours=8))).replace(minute=0, second=0)
    if c is None:
        return answer(None)
    days = [c['aqi']] + c['aqiDays']
    hours = c['aqiHours']
    return answer({'city': c['city'], 'province': c['province'], 'aqi': c['aqi'], 'pm25': c['pm25'],
                   'quality': quality(c['aqi']), 'updateTime': now.strftime('%Y-%m-%d %H:%M:%S'),
                   'fetureData': [{'date': (now + timedelta(i)).strftime('%Y-%m-%d'), 'aqi': a,
                                   'quality': quality(a)} for i, a in enumerate(days)],
                   'hourData': [{'dateTime': (now - timedelta(hours=len(hours) - 1 - i)).strftime('%Y-%m-%d %H:%M:%S'),
                                 'aqi': a} for i, a in enumerate(hours)]})


def newest(channel):
    return sorted((a for a in db['lifeknowledge'] if a['channelid'] == channel),
                  key=lambda a: a['addtime'], reverse=True)


def detail(a):
    return {'data': a and {k: a[k] for k in ('id', 'title', 'content', 'addtime', 'modifytime')}}


@route('api.example', 'mobileQuery/V12/Data/getArticles')
def articles(req):
    return {'data': [{k: a[k] for k in ('id', 'title', 'summary', 'mpic')}
                     for a in page(newest(req.get('channelid')), req, 'pageSize')]}


@route('api.example', 'mobileQuery/V12/Data/getArticleByAid')
def article(req):
    return detail(next((a for a in db['lifeknowledge'] if a['id'] == req.get('aid')), None))


@route('api.newsportal.example', 'mobileQuery/V12/Data/convenience')
def convenience(req):
    return detail(next(iter(newest(req.get('channelid'))), None))


@route('api.example', *['jdmsys/' + a['mpic'] for a in SEED['lifeknowledge'] if a['mpic']])
def image(req):
    return 'image/png', png(rgb=(60, 140, 90))
