#!/usr/bin/env python3
# Stand-in for the app's backend (/SBB/client/<module>/<action>) and the two WeChat sns calls.
# HTTPS on 127.0.0.1:443 (plain HTTP on :80), routed by path alone. State lives in memory, seeded
# from seed.json beside this file; uploads, the SMS outbox and Prosody events live in ../run.
import html, io, json, os, random, re, ssl, struct, subprocess, sys, threading, time, uuid, zipfile, zlib
from datetime import datetime
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlparse

BASE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(os.path.dirname(BASE), 'run')
UPLOADS = os.path.join(RUN, 'uploads')
XMPP_DOMAIN, XMPP_PASSWORD = 'www.im-server.example', 'YOUR_XMPP_PASSWORD'
S = json.load(open(os.path.join(BASE, 'seed.json'), encoding='utf-8'))
LOCK = threading.RLock()
TOKENS, CODES, WX_TOKENS, READ_SYS = {}, {}, {}, set()
ORGS = {o['swjgDm']: o for o in S['orgs']}
COMPANIES = {c['djxh']: c for c in S['companies']}
PEOPLE, OFFICERS = S['people'], S['officers']
for u in PEOPLE: u['kind'] = 'taxpayer'
for u in OFFICERS: u['kind'] = 'taxagent'
FRIENDS = {frozenset(f) for f in S['friends']}
APPLIES = S['applies']
ROOMS = {r['roomId']: {'roomName': r['roomName'], 'members': list(r['members'])} for r in S['rooms']}
NOTICES = S['notices']
DELIVERIES = {}  # noticeCompany.id -> delivery
for n in NOTICES:
    n['deliveries'] = []
    for d in n.pop('to'):
        nc = {'id': len(DELIVERIES) + 1, 'notice': n, 'djxh': d, 'read': d in n['read'], 'time': n['time']}
        DELIVERIES[nc['id']] = nc
        n['deliveries'].append(nc)
MUC_EVENTS = os.path.join(RUN, 'muc-events.log')
_muc_offset = [0]


class Fail(Exception):
    def __init__(self, message, code='ERROR', data=None):
        self.message, self.code, self.data = message, code, data or {}


def env(data=None, message='操作成功', result=True, code='SUCCESS'):
    return {'result': result, 'code': code, 'message': message, 'data': data if data is not None else {}}


def ms(t):
    return int(datetime.strptime(t, '%Y-%m-%d %H:%M:%S').timestamp() * 1000)


def jdate(t):  # java.util.Date as Gson writes it
    d = datetime.fromtimestamp(ms(t) / 1000)
    return {'date': d.day, 'day': (d.weekday() + 1) % 7, 'hours': d.hour, 'minutes': d.minute, 'month': d.month - 1,
            'nanos': 0, 'seconds': d.second, 'time': ms(t), 'timezoneOffset': int(-d.astimezone().utcoffset().total_seconds() // 60),
            'year': d.year - 1900}


def now():
    return datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def page(rows, p, size=20):
    size, idx = int(p.get('pageSize') or size), int(p.get('pageIndex') or 1)
    return rows[(idx - 1) * size: idx * size], max(1, -(-len(rows) // size)), len(rows)


# ---- users ----
def by_im(im):
    return next((u for u in PEOPLE + OFFICERS if u['imUsername'] == im), None)


def by_phone(phone):
    return next((u for u in PEOPLE + OFFICERS if u['cellphone'] == phone), None)


def officer_by_dm(dm):
    return next((o for o in OFFICERS if o['swryDm'] == dm), None)


def current(u):
    cd = next((c for c in u['companies'] if c['id'] == u.get('current')), None)
    return cd, COMPANIES.get(cd['djxh']) if cd else None


def rylx(person, djxh):
    c = COMPANIES.get(djxh, {})
    role = next((x['role'] for x in c.get('contacts', []) if person['cellphone'] == x['cellphone'] or person['identityCard'] == x['identityCard']), '')
    return S['roles'].get(role, '')


def display(u):  # (name, second line) shown for a user
    if u['kind'] == 'taxagent':
        return u['swryMc'], ORGS[u['swjgDm']]['swjgMc']
    return u['realname'], (current(u)[1] or {}).get('nsrmc', '')


def card(u):
    name, nick = display(u)
    return {'realname': name, 'nickname': nick, 'avatar': u['avatar'], 'imUsername': u['imUsername'],
            'identity': u['kind'], 'cellphone': u['cellphone']}


def login_data(u, token):
    if u['kind'] == 'taxagent':
        return {'token': token, 'imUsername': u['imUsername'], 'swryMc': u['swryMc'], 'avatar': u['avatar'],
                'identity': u['swryMc'], 'post': u['post'], 'userSig': 'sig-' + u['imUsername'],
                'swjgMc': ORGS[u['swjgDm']]['swjgMc'], 'swryDm': u['swryDm'], 'swjgDm': u['swjgDm'],
                'cellphone': u['cellphone']}
    cd, c = current(u)
    return {'token': token, 'identityCard': u['identityCard'], 'nsrsbh': c['nsrsbh'] if c else '',
            'rylx': rylx(u, c['djxh']) if c else '', 'imUsername': u['imUsername'], 'nickname': c['nsrmc'] if c else '',
            'realname': u['realname'], 'avatar': u['avatar'], 'userSig': 'sig-' + u['imUsername'],
            'cellphone': u['cellphone'], 'djxh': c['djxh'] if c else '', 'customerDetailId': cd['id'] if cd else 0}


def issue(u):
    token = uuid.uuid4().hex
    TOKENS[token] = u
    return env(login_data(u, token), '登录成功')


def register_xmpp(im):
    cfg = os.path.join(RUN, 'prosody.cfg.lua')
    if os.path.exists(cfg):
        subprocess.run(['prosodyctl', '--config', cfg, 'register', im, XMPP_DOMAIN, XMPP_PASSWORD],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, timeout=30)


def check_code(phone, code):
    if not code or CODES.get(phone) != code:
        raise Fail('验证码错误')


def new_person(p, phone, password, realname, avatar='', union=''):
    if not re.fullmatch(r'1\d{10}', phone or ''):
        raise Fail('手机号码不正确')
    if by_phone(phone):
        raise Fail('该手机号已注册')
    check_code(phone, p.get('verificationCode'))
    card_no = p.get('customerDetail.identityCard', '')
    cds = [c for c in S['companies'] if any(x['identityCard'] == card_no for x in c['contacts'])] if card_no else []
    ids = [c['id'] for u in PEOPLE for c in u['companies']]
    base = max(ids + [100])
    u = {'kind': 'taxpayer', 'cellphone': phone, 'password': password.lower(), 'identityCard': card_no,
         'realname': realname or next((x['name'] for c in cds for x in c['contacts'] if x['identityCard'] == card_no), phone),
         'imUsername': 'nsr' + phone, 'avatar': avatar, 'unionId': union, 'registTime': now(),
         'companies': [{'id': base + i + 1, 'djxh': c['djxh']} for i, c in enumerate(cds)]}
    u['current'] = u['companies'][0]['id'] if cds else 0
    PEOPLE.append(u)
    CODES.pop(phone, None)
    register_xmpp(u['imUsername'])
    return env(message='注册成功')


# ---- orgs ----
def children(dm):
    return [o for o in S['orgs'] if o['parent'] == dm]


def subtree(dm):
    out = [dm]
    for c in children(dm):
        out += subtree(c['swjgDm'])
    return out


def level(dm):
    return 1 if not ORGS[dm]['parent'] else 1 + level(ORGS[dm]['parent'])


def node(o):
    kids = children(o['swjgDm'])
    return {'swjgDm': o['swjgDm'], 'swjgMc': o['swjgMc'], 'lastLevel': 0 if kids else 1, 'childs': [node(k) for k in kids]}


def scope(u):  # companies an officer may see
    if u['kind'] != 'taxagent':
        raise Fail('仅税务人员可用')
    dms = set(subtree(u['swjgDm']))
    return [c for c in S['companies'] if c['swjgDm'] in dms]


def bound(c):
    return any(cd['djxh'] == c['djxh'] for u in PEOPLE for cd in u['companies'])


def brief(c):
    return {'djxh': c['djxh'], 'nsrsbh': c['nsrsbh'], 'nsrmc': c['nsrmc']}


def bind_filter(cs, flag):
    return {'2': [c for c in cs if bound(c)], '3': [c for c in cs if not bound(c)]}.get(str(flag), cs)


def tax_info(c):
    o = officer_by_dm(c['officer']) or {}
    chief = next((x['swryMc'] for x in OFFICERS if x['swjgDm'] == c['swjgDm'] and x is not o), o.get('swryMc', ''))
    return {'nsrsbh': c['nsrsbh'], 'nsrmc': c['nsrmc'], 'djrq': c['registDate'], 'swjgmc': ORGS[c['swjgDm']]['swjgMc'],
            'swryxm': o.get('swryMc', ''), 'lxdh': c['lxdh'], 'kz': chief,
            'hymc': next((i['name'] for i in S['industries'] if i['id'] == c['hyDm']), ''), 'jyfw': c['jyfw'],
            'nsrlx': '一般纳税人' if c['nature'] == '1' else '小规模纳税人', 'xydj': c['creditLevel'],
            'gatherList': [{'RYLX': S['roles'].get(x['role'], ''), 'XM': x['name'], 'DH': x['cellphone']} for x in c['contacts']]}


# ---- notices ----
NTYPE = {'tz': 1, 'zc': 2, 'cb': 3, '1': 1, '2': 2, '3': 3}


def counts(n):
    r = sum(d['read'] for d in n['deliveries'])
    return {'allNum': len(n['deliveries']), 'alreadyRead': r, 'unRead': len(n['deliveries']) - r}


def unread(djxh, t):
    return sum(1 for d in DELIVERIES.values() if d['djxh'] == djxh and not d['read'] and d['notice']['type'] == t)


def notice_html(n, nc=None):
    img = '<p><img style="max-width:100%" src="/SBB/client/common/viewImage?path={}"></p>'.format(html.escape(n['file'])) if n['file'] else ''
    t = nc['time'] if nc else n['time']
    return '<html><head><meta charset="utf-8"><title>{0}</title></head><body><h3>{0}</h3><p>{1}</p>{2}{3}</body></html>'.format(
        html.escape(n['title']), t, n['content'], img)


def my_notice(u, nid):
    n = next((n for n in NOTICES if str(n['id']) == str(nid)), None)
    if not n or n['sender'] != u.get('swryDm'):
        raise Fail('通知不存在')
    return n


def picked_date(p, key, what):  # the app's date picker writes "yyyy-M-d " and offers 31 days in every month
    m = re.fullmatch(r'\s*(\d{4})-(\d{1,2})-(\d{1,2})\s*', p.get(key, ''))
    if not m:
        return None
    try:
        return datetime(int(m[1]), int(m[2]), int(m[3])).strftime('%Y-%m-%d')
    except ValueError:
        raise Fail(what + '不正确')


def filter_taxpayers(u, p):
    cs = scope(u)
    if p.get('source') == 'gh':
        cs = [c for c in cs if c['officer'] == u['swryDm']]
    for key, field in (('hyDm', 'hyDm'), ('creditLevel', 'creditLevel'), ('taxPayerNature', 'nature'),
                       ('tsywQylx', 'tsywQylx'), ('zdsySzQylx', 'zdsySzQylx')):
        if p.get(key):
            cs = [c for c in cs if c[field] == p[key]]
    for key in ('nsrsbh', 'nsrmc'):
        if p.get(key):
            cs = [c for c in cs if p[key] in c[key]]
    if p.get('taxBureauCode'):
        cs = [c for c in cs if c['swjgDm'] in subtree(p['taxBureauCode'])]
    if p.get('departmentCode'):
        cs = [c for c in cs if c['swjgDm'] in subtree(p['departmentCode'])]
    day = picked_date(p, 'registDate', '登记日期')
    if day:
        cs = [c for c in cs if c['registDate'] >= day]
    return cs


def urge_list(u, p):
    src = p.get('source') or 'cb'
    cs = [c for c in scope(u) if c['urge'].get(src)]
    if p.get('batch'):
        cs = [c for c in cs if int(float(p['batch'])) in c['urge'][src]]
    for key in ('nsrsbh', 'nsrmc'):
        if p.get(key):
            cs = [c for c in cs if p[key] in c[key]]
    return cs


# ---- rooms learned from Prosody (mod_taxbaby_muc writes one JSON line per affiliation change) ----
def sync_rooms():
    if not os.path.exists(MUC_EVENTS):
        return
    with open(MUC_EVENTS, encoding='utf-8') as f:
        f.seek(_muc_offset[0])
        for line in f:
            if not line.endswith('\n'):
                break
            _muc_offset[0] += len(line.encode('utf-8'))
            e = json.loads(line)
            room = ROOMS.setdefault(e['room'], {'roomName': e['room'], 'members': []})
            im, host = (e.get('jid') or '@').split('@', 1)
            if host != XMPP_DOMAIN:
                continue
            if e.get('affiliation') in ('owner', 'admin', 'member'):
                if im not in room['members']:
                    room['members'].append(im)
            elif im in room['members']:
                room['members'].remove(im)


def room_of(p):
    sync_rooms()
    rid = p.get('roomId', '')
    if rid not in ROOMS:
        raise Fail('群组不存在', data={'roomName': rid, 'roomMemerList': []})
    return rid, ROOMS[rid]


# ---- files ----
def png(color, w, h):
    rgb = bytes.fromhex(color)
    raw = b''.join(b'\0' + rgb * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def image_size(b):
    if b[:8] == b'\x89PNG\r\n\x1a\n':
        return struct.unpack('>II', b[16:24])
    i = 2
    while b[:2] == b'\xff\xd8' and i + 9 < len(b):
        mark, size = b[i + 1], struct.unpack('>H', b[i + 2:i + 4])[0]
        if 0xC0 <= mark <= 0xCF and mark not in (0xC4, 0xC8, 0xCC):
            h, w = struct.unpack('>HH', b[i + 5:i + 9])
            return w, h
        i += 2 + size
    return 0, 0


def audio_seconds(b):
    i = b.find(b'mvhd')
    if i > 0:
        scale, dur = struct.unpack('>II', b[i + 16:i + 24]) if b[i + 4] == 0 else \
            (struct.unpack('>I', b[i + 24:i + 28])[0], struct.unpack('>Q', b[i + 28:i + 36])[0])
        return round(dur / scale) if scale else 0
    if b.startswith(b'#!AMR\n'):
        sizes, i, n = [13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1], 6, 0
        while i < len(b):
            i, n = i + sizes[(b[i] >> 3) & 15], n + 1
        return round(n * 0.02)
    return 0


def save_upload(files):
    if 'file' not in files:
        raise Fail('未收到文件')
    name, data = files['file']
    ext = os.path.splitext(name or '')[1].lower() or '.bin'
    prefix = uuid.uuid4().hex
    os.makedirs(UPLOADS, exist_ok=True)
    with open(os.path.join(UPLOADS, prefix + ext), 'wb') as f:
        f.write(data)
    return '/upload/' + prefix + ext, prefix, ext, data


def read_file(path):
    path = path or ''
    if path.startswith('/upload/') and '/' not in path[8:] and os.path.isfile(os.path.join(UPLOADS, path[8:])):
        return open(os.path.join(UPLOADS, path[8:]), 'rb').read()
    if path in S['docs']:
        return S['docs'][path].encode('utf-8')
    return None


def apk_versions():
    out = {v['version']: v for v in S['versions']}
    apk_dir = os.path.join(RUN, 'apk')
    for f in os.listdir(apk_dir) if os.path.isdir(apk_dir) else []:
        if re.fullmatch(r'\d+\.apk', f):
            out.setdefault(int(f[:-4]), {'version': int(f[:-4]), 'forceFlag': 1, 'content': '发现新版本，请立即更新'})
    return out


# ---- routes ----
R = {}
DOWN = {}  # api -> message it fails with, while a test has it down (stub/down)


def api(*names, auth=False):
    def deco(f):
        for n in names:
            R[n] = (f, auth)
        return f
    return deco


@api('stub/down')
def stub_down(p, files, me):  # tests: the api named fails with the message given, or works again without one
    if p.get('message'):
        DOWN[p['api']] = p['message']
    else:
        DOWN.pop(p.get('api'), None)
    return env()


@api('systemCommonApp/login')
def login(p, files, me):
    key = p.get('cellphone') or p.get('account', '')
    if p.get('identity') == 'taxagent':
        u = next((o for o in OFFICERS if key in (o['account'], o['cellphone'])), None)
    else:
        u = next((x for x in PEOPLE if x['cellphone'] == key), None)
    if not u or u['password'] != (p.get('password') or '').lower():
        raise Fail('用户名或密码错误')
    return issue(u)


@api('taxpayerCommonApp/loginByWechat')
def login_wechat(p, files, me):
    union = p.get('customer.unionId') or p.get('unionId')
    u = next((x for x in PEOPLE if union and x.get('unionId') == union), None)
    if not u:
        raise Fail('该微信未绑定账号', 'UNBOUND')
    return issue(u)


@api('taxpayerCommonWeb/sendVerificationCode', 'common/sendVerificationCode')
def send_code(p, files, me):
    phone = p.get('cellphone') or p.get('customer.cellphone', '')
    if not re.fullmatch(r'1\d{10}', phone):
        raise Fail('手机号码不正确')
    CODES[phone] = '%06d' % random.randint(0, 999999)
    with open(os.path.join(RUN, 'sms-outbox.txt'), 'a') as f:
        f.write('%s %s\n' % (phone, CODES[phone]))
    return env(message='验证码已发送')


@api('taxpayerCommonApp/regist')
def regist(p, files, me):
    return new_person(p, p.get('customer.cellphone'), p.get('customer.password', ''), '')


@api('taxpayerCommonApp/registByWechat')
def regist_wechat(p, files, me):
    union, phone = p.get('customer.unionId', ''), p.get('customer.cellphone')
    if not union or any(x.get('unionId') == union for x in PEOPLE):
        raise Fail('该微信已绑定账号' if union else '缺少微信信息')
    u, avatar = by_phone(phone), p.get('avatar', '')
    if u and u['kind'] == 'taxpayer':  # an existing account: bind this WeChat to it
        check_code(phone, p.get('verificationCode'))
        if u['password'] != p.get('customer.password', '').lower():
            raise Fail('密码错误')
        u['unionId'] = union
        CODES.pop(phone, None)
        return env(message='绑定成功')
    return new_person(p, p.get('customer.cellphone'), p.get('customer.password', ''), p.get('nickname', ''),
                      '' if avatar.startswith('http') else avatar, union)


@api('systemCommonApp/forgetPassword', 'taxpayerCommonApp/forgetPassword')
def forget_password(p, files, me):
    phone = p.get('cellphone') or p.get('customer.cellphone', '')
    u = by_phone(phone)
    if not u:
        raise Fail('该手机号未注册')
    check_code(phone, p.get('code') or p.get('verificationCode'))
    new = p.get('password') or p.get('customer.password', '')
    if not re.fullmatch(r'[0-9a-fA-F]{32}', new):
        raise Fail('密码不能为空')
    u['password'] = new.lower()
    CODES.pop(phone, None)
    return env(message='密码已重置')


@api('taxpayerCommonApp/modifyPassword', 'taxagentCommonApp/modifyPassword', auth=True)
def modify_password(p, files, me):
    if me['password'] != (p.get('oldPassword') or '').lower():
        raise Fail('原密码错误')
    if not re.fullmatch(r'[0-9a-fA-F]{32}', p.get('newPassword', '')):
        raise Fail('新密码不能为空')
    me['password'] = p['newPassword'].lower()
    return env(message='密码修改成功')


@api('taxpayerCommonApp/updateRealName', auth=True)
def update_realname(p, files, me):
    name = (p.get('nickname') or p.get('realname') or '').strip()
    if not name:
        raise Fail('姓名不能为空')
    me['realname'] = name
    return env({'realname': name}, '修改成功')


@api('common/upload')
def common_upload(p, files, me):
    path = save_upload(files)[0]
    return env({'filename': path, 'path': path}, '上传成功')


@api('taxpayerCommonApp/uploadAvatar', 'taxagentCommonApp/uploadAvatar', auth=True)
def upload_avatar(p, files, me):
    if read_file(p.get('avatar')) is None and p.get('avatar') not in S['images']:
        raise Fail('头像文件不存在')
    me['avatar'] = p['avatar']
    return env({'avatar': me['avatar']}, '头像修改成功')


@api('taxpayerCommonApp/findCustomerDetailList', auth=True)
def customer_details(p, files, me):
    rows = [{'currentFlag': int(cd['id'] == me.get('current')),
             'cd': {'id': cd['id'], 'nickname': COMPANIES[cd['djxh']]['nsrmc'], 'nsrsbh': COMPANIES[cd['djxh']]['nsrsbh'],
                    'djxh': cd['djxh'], 'rylx': rylx(me, cd['djxh'])},
             'unreadNoticeNum': unread(cd['djxh'], 1), 'unreadRemindNum': unread(cd['djxh'], 2),
             'unreadUrgePayNum': unread(cd['djxh'], 3)} for cd in me.get('companies', [])]
    return env({'customerDetailList': rows})


@api('taxpayerCommonApp/switchCustomer', auth=True)
def switch_customer(p, files, me):
    cd = next((c for c in me.get('companies', []) if str(c['id']) == p.get('customerDetail.id')), None)
    if not cd:
        raise Fail('企业不存在')
    me['current'] = cd['id']
    return env({'cellphone': me['cellphone'], 'password': me['password']}, '切换成功')


@api('common/findAdvertisementList')
def ads(p, files, me):
    t = p.get('ad.type') or 'none'
    rows = [a for a in S['ads'] if a['position'] == p.get('ad.position', 'startPage') and a['type'] in (t, 'all')]
    return env({'advertisementList': rows})


@api('common/getCurrentVersion')
def version(p, files, me):
    v = apk_versions()
    return env(dict(v[max(v)]))


@api('systemCommonApp/showAppBtn', auth=True)
def app_btn(p, files, me):
    return env({'meunList': S['menus'][me['kind']]})


@api('systemCommonApp/showQueueBtn', auth=True)
def queue_btn(p, files, me):
    return env(S['queue'][me['kind']])


for _n in S['flags']:
    api('systemCommonApp/' + _n)(lambda p, files, me, n=_n: env({n: S['flags'][n]}))


# ---- IM ----
def friends_of(im):
    return [next(iter(f - {im})) for f in FRIENDS if im in f]


@api('imApp/findFriendList', auth=True)
def friend_list(p, files, me):
    m = {'taxpayerList': [], 'taxagentList': []}
    for im in friends_of(me['imUsername']):
        u = by_im(im)
        if u:
            c = card(u)
            c.update(friendImUsername=im, friendImIdentity=u['kind'])
            m[u['kind'] + 'List'].append(c)
    return env({'friendMap': m})


@api('imApp/findFrientStickList', auth=True)
def stick_list(p, files, me):
    mine = friends_of(me['imUsername'])
    return env({'friendStickList': [x for x in S['sticks'].get(me['imUsername'], []) if x in mine]})


@api('imApp/findFriendApplyCount', auth=True)
def apply_count(p, files, me):
    return env({'friendApplyNum': sum(1 for a in APPLIES if a['to'] == me['imUsername'] and a['status'] == 0)})


@api('imApp/findFriendApplyList', auth=True)
def apply_list(p, files, me):
    rows = []
    for a in reversed(APPLIES):
        u = by_im(a['from'])
        if a['to'] == me['imUsername'] and a['status'] == 0 and u:
            name, org = display(u)
            rows.append({'id': a['id'], 'realname': name, 'orgName': org, 'avatar': u['avatar'],
                         'imUsername': u['imUsername'], 'identity': u['kind'], 'status': a['status']})
    return env({'friendApplyList': page(rows, p)[0]})


@api('imApp/applyFriend', auth=True)
def apply_friend(p, files, me):
    u = by_im(p['imUserName']) if p.get('imUserName') else by_phone(p.get('cellphone', ''))
    if not u:
        raise Fail('该用户未注册')
    if u is me:
        raise Fail('不能添加自己为好友')
    if frozenset((me['imUsername'], u['imUsername'])) in FRIENDS:
        raise Fail('对方已是您的好友')
    if any(a['from'] == me['imUsername'] and a['to'] == u['imUsername'] and a['status'] == 0 for a in APPLIES):
        raise Fail('已发送过好友申请，请等待对方验证')
    APPLIES.append({'id': max([a['id'] for a in APPLIES] + [0]) + 1, 'from': me['imUsername'], 'to': u['imUsername'], 'status': 0})
    return env(message='好友申请已发送')


def my_apply(p, me):
    a = next((a for a in APPLIES if str(a['id']) == p.get('id') and a['to'] == me['imUsername']), None)
    if not a or a['status'] != 0:
        raise Fail('申请不存在或已处理')
    return a


@api('imApp/agreeFriend', auth=True)
def agree_friend(p, files, me):
    a = my_apply(p, me)
    a['status'] = 1
    FRIENDS.add(frozenset((a['from'], a['to'])))
    return env(message='已添加好友')


@api('imApp/refuseFriend', auth=True)
def refuse_friend(p, files, me):
    my_apply(p, me)['status'] = 2
    return env(message='已拒绝')


@api('imApp/removeFriend', auth=True)
def remove_friend(p, files, me):
    pair = frozenset((me['imUsername'], p.get('imUserName', '')))
    if pair not in FRIENDS:
        raise Fail('对方不是您的好友')
    FRIENDS.discard(pair)
    return env(message='删除成功')


@api('imApp/findFriendByImUsername', auth=True)
def friend_by_im(p, files, me):
    u = by_im(p.get('imUserName', ''))
    if not u:
        raise Fail('用户不存在', data={'friendList': []})
    c = card(u)
    c['isFriend'] = int(frozenset((me['imUsername'], u['imUsername'])) in FRIENDS)
    return env({'friendList': [c]})


@api('imApp/findStrangerByCellphone', auth=True)
def stranger(p, files, me):
    u = by_phone(p.get('cellphone', ''))
    if not u:
        raise Fail('未找到该用户', data={'friendList': []})
    c = card(u)
    c['nickname'] = c['realname']
    return env({'friendList': [c]})


@api('imApp/registerIm', auth=True)
def register_im(p, files, me):
    register_xmpp(me['imUsername'])
    return env({'imUsername': me['imUsername']}, '注册成功')


@api('imApp/findRoomList', auth=True)
def room_list(p, files, me):
    sync_rooms()
    return env({'roomList': [{'roomId': k, 'roomName': r['roomName']} for k, r in ROOMS.items()
                             if me['imUsername'] in r['members']]})


@api('imApp/findRoomNameById', auth=True)
def room_name(p, files, me):
    rid, r = room_of(p)
    return env({'roomId': rid, 'roomName': r['roomName']})


@api('imApp/findRoomMemberList', auth=True)
def room_members(p, files, me):
    rid, r = room_of(p)
    rows = [card(by_im(m)) for m in r['members'] if by_im(m)]
    out = env({'roomMemerList': rows})
    out['roomMemerList'] = rows
    return out


@api('imApp/upload')
def im_upload(p, files, me):
    path, prefix, ext, data = save_upload(files)
    w, h = image_size(data)
    secs = int(float(p.get('voiceDuration') or p.get('duration') or audio_seconds(data)))
    if ext in ('.amr', '.3gp', '.mp4', '.m4a', '.aac') and not w:
        secs = max(secs, 1)
    return env({'path': path, 'imageWidth': w, 'imageHeight': h, 'prefixName': prefix, 'suffixName': ext[1:],
                'voiceDuration': secs}, '上传成功')


@api('imApp/readSystemMessage', auth=True)
def read_system(p, files, me):
    READ_SYS.add((me['imUsername'], p.get('id')))
    return env(message='已读')


# ---- search and directory ----
@api('systemCommonApp/searchContent', auth=True)
def search(p, files, me):
    t, q = p.get('searchType') or 'all', p.get('searchContent', '')
    data = {k: [] for k in ('noticeList', 'proclamationList', 'urgePayList', 'contactList', 'friendList')}
    if me['kind'] == 'taxpayer':
        djxh = (current(me)[1] or {}).get('djxh')
        ncs = [d for d in DELIVERIES.values() if d['djxh'] == djxh]
        rows = [({1: 'noticeList', 2: 'proclamationList', 3: 'urgePayList'}[d['notice']['type']],
                 {'id': d['id'], 'noticeTaxId': str(d['notice']['id']), 'name': d['notice']['title'],
                  'readFlag': int(d['read']), 'insertTime': jdate(d['time'])}) for d in ncs]
    else:
        rows = [({1: 'noticeList', 2: 'proclamationList', 3: 'urgePayList'}[n['type']],
                 {'id': n['id'], 'noticeTaxId': str(n['id']), 'name': n['title'], 'readFlag': 1, 'insertTime': jdate(n['time'])})
                for n in NOTICES if n['sender'] == me['swryDm']]
    for key, row in rows:
        if q in row['name']:
            data[key].append(row)
    for c in (S['companies'] if me['kind'] == 'taxpayer' else scope(me)):
        for x in c['contacts']:
            if q in x['name'] or q in c['nsrmc']:
                data['contactList'].append({'name': x['name'], 'cellphone': x['cellphone'], 'companyName': c['nsrmc'],
                                            'insertTime': jdate(c['registDate'] + ' 00:00:00')})
    for im in friends_of(me['imUsername']):
        u = by_im(im)
        if u and q in display(u)[0]:
            data['friendList'].append({'name': display(u)[0], 'imUsername': im, 'avatar': u['avatar'],
                                       'insertTime': jdate(u.get('registTime') or '2019-01-01 00:00:00')})
    keys = {'notice': 'noticeList', 'proclamation': 'proclamationList', 'urge_pay': 'urgePayList',
            'contact': 'contactList', 'friend': 'friendList'}
    if t in keys:
        data = {k: (v if k == keys[t] else []) for k, v in data.items()}
    return env(data)


@api('systemCommonApp/findCompanyList', auth=True)
def company_list(p, files, me):
    rows = []
    for c in S['companies']:
        if (p.get('industryCode') and c['hyDm'] != p['industryCode']) or \
                (p.get('taxPayerNature') and c['nature'] != p['taxPayerNature']) or \
                (p.get('companyName') and p['companyName'] not in c['nsrmc']) or \
                any(p.get(k) and p[k] not in (c[k], ) for k in ('province', 'city', 'county')):
            continue
        for x in c['contacts']:
            u = next((u for u in PEOPLE if u['cellphone'] == x['cellphone']), None)
            if (p.get('taxPayerIdentity') and x['role'] != p['taxPayerIdentity']) or \
                    (p.get('registFlag') and p['registFlag'] != ('1' if u else '0')):
                continue
            rows.append({'taxPayerName': x['name'], 'companyName': c['nsrmc'], 'taxPayerIdentityName': S['roles'][x['role']],
                         'identity': 'taxpayer', 'cellphone': x['cellphone'], 'imUsername': u['imUsername'] if u else None,
                         'avatar': u['avatar'] if u else '', 'jyfw': c['jyfw'], 'hymc': tax_info(c)['hymc'],
                         'nsrlx': tax_info(c)['nsrlx'], 'nsrsbh': c['nsrsbh']})
    part, pages, total = page(rows, p)
    return env({'companyList': part, 'pageCount': pages, 'rowCount': total})


@api('systemCommonApp/findIndustryList')
def industries(p, files, me):
    return env({'industryList': S['industries']})


@api('taxpayerCommonApp/findTaxOrgList', 'taxagentCommonApp/findTaxOrgList', auth=True)
def org_tree(p, files, me):
    roots = [o for o in S['orgs'] if not o['parent']]
    return env({'swjgMc': roots[0]['swjgMc'], 'swjgDm': roots[0]['swjgDm'], 'taxOrgList': [node(o) for o in roots]})


@api('taxpayerCommonApp/findTaxAgentListByOrg')
def agents_by_org(p, files, me):
    dm = p.get('swjgDm', '')
    if dm not in ORGS:
        raise Fail('税务机关不存在', data={'swjgDm': dm, 'swjgMc': '', 'taxAgentList': []})
    rows = [{'swryDm': o['swryDm'], 'swryxm': o['swryMc'], 'post': o['post'], 'imUsername': o['imUsername'],
             'avatar': o['avatar']} for o in OFFICERS if o['swjgDm'] == dm]
    return env({'swjgDm': dm, 'swjgMc': ORGS[dm]['swjgMc'], 'taxAgentList': rows})


@api('taxagentCommonApp/findSwrDetailInfo', auth=True)
def officer_detail(p, files, me):
    o = officer_by_dm(p.get('taxagent.swryDm', ''))
    if not o:
        raise Fail('税务人员不存在', data={'swryMc': '', 'cellphone': '', 'swjgMc': '', 'post': '', 'avatar': '', 'imUsername': '', 'identity': 'taxagent'})
    return env({'swryMc': o['swryMc'], 'swryDm': o['swryDm'], 'cellphone': o['cellphone'], 'swjgMc': ORGS[o['swjgDm']]['swjgMc'],
                'post': o['post'], 'avatar': o['avatar'], 'imUsername': o['imUsername'], 'identity': 'taxagent'})


@api('taxpayerCommonApp/findTaxBureauByTaxagent', auth=True)
def bureaus(p, files, me):
    dm = me.get('swjgDm') or (current(me)[1] or {}).get('swjgDm', '')
    top = dm if level(dm) <= 2 else ORGS[dm]['parent']
    rows = [ORGS[d] for d in subtree(top) if level(d) == 2]
    return env({'taxBureauList': [{'swjgDm': o['swjgDm'], 'swjgMc': o['swjgMc']} for o in rows]})


@api('taxpayerCommonApp/findDepartmentByBureau', auth=True)
def departments(p, files, me):
    return env({'departmentList': [{'swjgDm': o['swjgDm'], 'swjgMc': o['swjgMc']} for o in children(p.get('swjgDm', ''))]})


@api('taxpayerCommonApp/findCustomerTaxInfo', auth=True)
def own_tax_info(p, files, me):
    c = current(me)[1] if me['kind'] == 'taxpayer' else None
    if not c:
        raise Fail('未绑定企业')
    return env({'countryTaxInfo': tax_info(c)})


@api('taxagentNoticeApp/findTaxpayerDetailInfo', auth=True)
def taxpayer_info(p, files, me):
    c = next((c for c in scope(me) if c['djxh'] == p.get('djxh')), None)
    if not c:
        raise Fail('纳税人不存在')
    return env({'gsTaxpayerInfo': tax_info(c)})


# ---- notices ----
@api('taxpayerNoticeApp/findTaxNoticeList', auth=True)
def tax_notices(p, files, me):
    c = current(me)[1] if me['kind'] == 'taxpayer' else None
    t, src = NTYPE.get(p.get('noticeTax.type', '1'), 1), p.get('noticeTax.source')
    rows = [d for d in DELIVERIES.values() if c and d['djxh'] == c['djxh'] and d['notice']['type'] == t
            and (t != 3 or not src or d['notice']['source'] == src)]
    rows.sort(key=lambda d: d['time'], reverse=True)
    return env({'noticeList': [{'id': d['id'], 'noticeTaxId': str(d['notice']['id']), 'title': d['notice']['title'],
                                'readFlag': int(d['read']), 'source': d['notice']['source'], 'type': t,
                                'insertTime': jdate(d['time'])} for d in page(rows, p)[0]]})


@api('taxpayerNoticeApp/readNotice', auth=True)
def read_notice(p, files, me):
    d = DELIVERIES.get(int(p.get('noticeCompany.id') or 0))
    if not d or d['djxh'] not in [cd['djxh'] for cd in me.get('companies', [])]:
        raise Fail('通知不存在')
    d['read'] = True
    return env(message='已读')


def html_page(p, me, officer):
    if officer:
        n = my_notice(me, p.get('noticeTax.id'))
        return notice_html(n)
    d = DELIVERIES.get(int(p.get('noticeCompany.id') or 0))
    if not d or d['djxh'] not in [cd['djxh'] for cd in me.get('companies', [])]:
        raise Fail('通知不存在')
    return notice_html(d['notice'], d)


@api('taxpayerNoticeApp/showNoticeDetail', auth=True)
def show_notice(p, files, me):
    return ('text/html; charset=utf-8', html_page(p, me, False).encode('utf-8'))


@api('taxagentNoticeApp/findNoticeDetailInfo', auth=True)
def show_notice_officer(p, files, me):
    return ('text/html; charset=utf-8', html_page(p, me, True).encode('utf-8'))


@api('taxagentNoticeApp/findNoticeTaxpayerList', auth=True)
def notice_taxpayers(p, files, me):
    part, pages, total = page(filter_taxpayers(me, p), p)
    return env({'rowCount': total, 'pageCount': pages, 'noticeTaxpayerList': [brief(c) for c in part]})


@api('taxagentNoticeApp/findUrgePayTaxpayerList', auth=True)
def urge_taxpayers(p, files, me):
    part, pages, total = page(urge_list(me, p), p)
    return env({'rowCount': total, 'pageCount': pages, 'urgePayTaxpayerList': [brief(c) for c in part]})


@api('taxagentNoticeApp/findBatchList')
def batch_list(p, files, me):
    src = p.get('source')
    nums = sorted({b for c in S['companies'] for k, v in c['urge'].items() if src in (None, '', k) for b in v})
    return env({'batchList': [{'pch': b} for b in nums]})


@api('taxagentNoticeApp/sendNotice', auth=True)
def send_notice(p, files, me):
    t = NTYPE.get(p.get('taxType') or p.get('noticeTax.type') or '1', 1)
    src = p.get('noticeTax.source') or p.get('source') or ''
    title, content = p.get('noticeTax.title', '').strip(), p.get('noticeTax.content', '').strip()
    if not title or not content:
        raise Fail('标题和内容不能为空')
    if p.get('djxh'):
        allowed = {c['djxh'] for c in scope(me)}
        targets = [d for d in p['djxh'].split(',') if d in allowed]
    else:
        targets = [c['djxh'] for c in (urge_list(me, p) if t == 3 else filter_taxpayers(me, p))]
    if not targets:
        raise Fail('没有符合条件的纳税人')
    n = {'id': max(x['id'] for x in NOTICES) + 1, 'type': t, 'source': src if t == 3 else '', 'title': title,
         'content': html.escape(content), 'file': p.get('filename', ''), 'sender': me['swryDm'], 'time': now(),
         'read': [], 'deliveries': []}
    for djxh in targets:
        d = {'id': max(DELIVERIES) + 1, 'notice': n, 'djxh': djxh, 'read': False, 'time': n['time']}
        DELIVERIES[d['id']] = d
        n['deliveries'].append(d)
    NOTICES.append(n)
    return env({'id': n['id'], 'allNum': len(targets)}, '发送成功，共%d户' % len(targets))


@api('taxagentNoticeApp/findNoticeStatisticsList', auth=True)
def notice_stats(p, files, me):
    t = NTYPE.get(p.get('type') or p.get('noticeTax.type') or 'tz', 1)
    rows = [dict(id=n['id'], title=n['title'], type=n['type'], source=n['source'], **counts(n))
            for n in sorted(NOTICES, key=lambda n: n['time'], reverse=True) if n['sender'] == me['swryDm'] and n['type'] == t]
    return env({'noticeStatisticsList': page(rows, p, 1000)[0]})


@api('taxagentNoticeApp/findNoticeStatisticsTaxpayerList', auth=True)
def notice_stat_taxpayers(p, files, me):
    n = my_notice(me, p.get('id'))
    rows = [brief(COMPANIES[d['djxh']]) for d in n['deliveries'] if int(d['read']) == int(p.get('readFlag') or 0)]
    part, pages, total = page(rows, p, 30)
    return env({'noticeStatisticsTaxpayerList': part, 'pageCount': pages, 'rowCount': total})


@api('taxagentNoticeApp/findNoticeDetailInfoByReSend', auth=True)
def notice_for_resend(p, files, me):
    n = my_notice(me, p.get('id'))
    t = dict(id=n['id'], title=n['title'], content=n['content'], file=n['file'], type=str(n['type']), source=n['source'],
             availableFlag='1', deletedFlag='0', orderCode='', insertUser=me['swryMc'], updateUser='', deleteUser='',
             effectiveEndDate=jdate(n.get('end', n['time'])), insertTime=jdate(n['time']), updateTime=None, deleteTime=None, **counts(n))
    return env({'noticeTax': t})


@api('taxagentNoticeApp/noticeReSend', auth=True)
def notice_resend(p, files, me):
    n = my_notice(me, p.get('id'))
    end = picked_date(p, 'noticeTax.effectiveEndDate', '有效期')
    if p.get('noticeTax.title'):
        n['title'] = p['noticeTax.title']
    if p.get('noticeTax.content'):
        n['content'] = p['noticeTax.content']
    if p.get('filename'):
        n['file'] = p['filename']
    if end:
        n['end'] = end + ' 23:59:59'
    todo = [d for d in n['deliveries'] if not d['read']]
    if not todo:
        raise Fail('所有纳税人均已阅读')
    for d in todo:
        d['time'] = now()
    return env(message='重新发送成功，共%d户' % len(todo))


# ---- statistics ----
def assess_row(dm):
    cs = [c for c in S['companies'] if c['swjgDm'] in subtree(dm)]
    b = sum(1 for c in cs if bound(c))
    lv = level(dm)
    return {'dm': dm, 'mc': ORGS[dm]['swjgMc'], 'currentLevel': str(lv), 'nextLevel': str(lv + 1) if children(dm) else '',
            'shouldBindNum': len(cs), 'alreadyBindNum': b, 'unBindNum': len(cs) - b}


@api('taxagentNoticeApp/findAssessList', auth=True)
def assess_list(p, files, me):
    scope(me)
    if p.get('swjgDm'):
        if p['swjgDm'] not in subtree(me['swjgDm']):
            raise Fail('无权查看')
        return env({'assessList': [assess_row(o['swjgDm']) for o in children(p['swjgDm'])]})
    return env({'assessList': [assess_row(me['swjgDm'])]})


@api('taxagentNoticeApp/findAssessDetailList', auth=True)
def assess_detail(p, files, me):
    dm = p.get('assessDm') or me['swjgDm']
    if dm not in subtree(me['swjgDm']):
        raise Fail('无权查看')
    cs = bind_filter([c for c in S['companies'] if c['swjgDm'] in subtree(dm)], p.get('bindFlag'))
    part, pages, total = page(cs, p)
    return env({'pageCount': pages, 'rowCount': total, 'bindTaxpayerList': [brief(c) for c in part]})


@api('taxagentNoticeApp/findBindTaxpayerList', auth=True)
def bind_list(p, files, me):
    part, pages, total = page(bind_filter(scope(me), p.get('bindFlag')), p, 1000)
    return env({'pageCount': pages, 'bindTaxpayerList': [brief(c) for c in part]})


@api('taxagentNoticeApp/findBindTaxpayerNumber', auth=True)
def bind_number(p, files, me):
    r = assess_row(me['swjgDm'])
    return env({'bindTaxpayerNumberList': [{'shouldBind': r['shouldBindNum'], 'alreadyBind': r['alreadyBindNum'],
                                            'unBind': r['unBindNum']}]})


@api('taxagentNoticeApp/findRegistTaxpayerList', auth=True)
def regist_list(p, files, me):
    cs = {c['djxh'] for c in scope(me)}
    rows = [{'nickname': COMPANIES[cd['djxh']]['nsrmc'], 'realname': u['realname'], 'cellphone': u['cellphone'],
             'nsrsbh': COMPANIES[cd['djxh']]['nsrsbh'], 'insertTime': u['registTime']}
            for u in PEOPLE for cd in u['companies'] if cd['djxh'] in cs]
    rows.sort(key=lambda r: r['insertTime'], reverse=True)
    part, pages, total = page(rows, p)
    return env({'pageCount': pages, 'rowCount': total, 'registTaxpayerList': part})


# ---- WeChat's own API (api.weixin.qq.com) ----
def wx_token(p):
    code = p.get('code', '')
    if not code:
        return {'errcode': 40029, 'errmsg': 'invalid code'}
    codes = S['wechat']['codes']
    union = codes.setdefault(code, 'wxunion-' + uuid.uuid4().hex[:12])
    token = uuid.uuid4().hex
    WX_TOKENS[token] = union
    return {'access_token': token, 'expires_in': 7200, 'refresh_token': uuid.uuid4().hex, 'openid': 'wxopen-' + union[8:],
            'scope': 'snsapi_userinfo', 'unionid': union}


def wx_userinfo(p):
    union = WX_TOKENS.get(p.get('access_token', ''))
    if not union:
        return {'errcode': 40001, 'errmsg': 'invalid credential, access_token is invalid or not latest'}
    prof = S['wechat']['profiles'].get(union, {})
    return {'openid': 'wxopen-' + union[8:], 'unionid': union, 'nickname': prof.get('nickname', '微信用户' + union[-4:]),
            'headimgurl': prof.get('headimgurl', ''), 'sex': 0, 'province': '', 'city': '', 'country': 'CN'}


def web_page(key, p):
    title = S['pages'].get(key) or next((m['name'] for ms_ in S['menus'].values() for m in ms_ if m['code'] == p.get('code')), '税宝宝')
    body = ''.join('<li>%s = %s</li>' % (html.escape(k), html.escape(v)) for k, v in p.items() if k != 'token')
    return ('<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3><ul>%s</ul></body></html>'
            % (html.escape(title), html.escape(title), body)).encode('utf-8')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (time.strftime('%H:%M:%S'), fmt % args))

    def send(self, status, ctype, body, extra=()):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def params(self):
        url = urlparse(self.path)
        p, files = dict(parse_qsl(url.query, keep_blank_values=True)), {}
        n, body, ctype = int(self.headers.get('Content-Length') or 0), b'', self.headers.get('Content-Type', '')
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                body += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    break
        elif n:
            body = self.rfile.read(n)
        if ctype.startswith('multipart/form-data'):
            msg = BytesParser().parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
            for part in msg.get_payload() if msg.is_multipart() else []:
                name, data = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
                if part.get_filename() is not None:
                    files[name] = (part.get_filename(), data)
                else:
                    p[name] = data.decode('utf-8', 'replace')
        elif body:
            p.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        return url.path, p, files

    def do_POST(self):
        try:
            path, p, files = self.params()
            with LOCK:
                out = self.route(path, p, files)
        except Exception as e:  # a slip in a handler still answers in the envelope
            import traceback
            traceback.print_exc()
            out = env(message='服务器错误: %s' % e, result=False, code='SERVER_ERROR')
        if isinstance(out, dict):
            out = ('application/json; charset=utf-8', json.dumps(out, ensure_ascii=False).encode('utf-8'))
        self.send(*((200,) + out + ([],) if len(out) == 2 else out))

    do_GET = do_POST

    def route(self, path, p, files):
        if path.endswith('/sns/oauth2/access_token'):
            return wx_token(p)
        if path.endswith('/sns/userinfo'):
            return wx_userinfo(p)
        m = re.search(r'/SBB/client/(\w+/\w+)$', path)
        key = m.group(1) if m else ''
        if key == 'common/viewImage':
            data, path_ = read_file(p.get('path')), p.get('path', '')
            if data is None and path_ in S['images']:
                color, w, h = S['images'][path_]
                data = png(color, int(p.get('width') or w), int(p.get('height') or h))
            if data is None:
                return (404, 'text/plain', b'not found', [])
            w, _ = image_size(data)
            return (200, 'image/png' if data[:4] == b'\x89PNG' else 'image/jpeg' if w else 'application/octet-stream', data, [])
        if key in ('common/download', 'common/downloadApk'):
            if key == 'common/downloadApk':
                v = apk_versions().get(int(p.get('version') or 0))
                f = os.path.join(RUN, 'apk', '%s.apk' % p.get('version'))
                if v and os.path.isfile(f):
                    data = open(f, 'rb').read()
                elif v:
                    buf = io.BytesIO()
                    with zipfile.ZipFile(buf, 'w') as z:
                        z.writestr('version.txt', json.dumps(v, ensure_ascii=False))
                    data = buf.getvalue()
                else:
                    data = None
                name = 'sbb-%s.apk' % p.get('version')
            else:
                data, name = read_file(p.get('path')), os.path.basename(p.get('path') or '')
            if data is None:
                return (404, 'text/plain', b'not found', [])
            types = {'.amr': 'audio/amr', '.3gp': 'audio/3gpp', '.mp4': 'audio/mp4', '.m4a': 'audio/mp4', '.png': 'image/png',
                     '.jpg': 'image/jpeg', '.apk': 'application/vnd.android.package-archive'}
            return (200, types.get(os.path.splitext(name)[1].lower(), 'application/octet-stream'), data,
                    [('Content-Disposition', 'attachment; filename="%s"' % name)])
        if key in S['pages'] or key == 'common/webPage':
            return ('text/html; charset=utf-8', web_page(key, p))
        if key not in R:
            if m:
                return env(message='接口不存在: ' + key, result=False, code='NOT_FOUND')
            return ('text/html; charset=utf-8', web_page(path, p))
        f, auth = R[key]
        me = TOKENS.get(p['token']) if p.get('token') else None
        if (p.get('token') and not me) or (auth and not me):
            return env(message='无效的token', result=False, code='INVALID_TOKEN')
        if key in DOWN:
            return env(message=DOWN[key], result=False, code='ERROR')
        try:
            return f(p, files, me)
        except Fail as e:
            return env(e.data, e.message, False, e.code)


if __name__ == '__main__':
    os.makedirs(UPLOADS, exist_ok=True)
    https = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(RUN, 'cert.pem'), os.path.join(RUN, 'key.pem'))
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=ThreadingHTTPServer(('127.0.0.1', 80), Handler).serve_forever, daemon=True).start()
    https.serve_forever()
