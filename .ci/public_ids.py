#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res/ defines is pinned to the
number that the committed R.java gives it, and every id of R.java is declared first."""
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else '.'
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/norsalio/activity/R.java'), encoding='utf-8').read()
ids = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
	if m.group(1) != 'styleable':
		ids[m.group(1)] = dict(re.findall(r'int (\w+) = (-?\d+);', m.group(2)))

defined = {}
for d in sorted(os.listdir(res)):
	kind = d.split('-')[0]
	for f in sorted(os.listdir(os.path.join(res, d))):
		path = os.path.join(res, d, f)
		if kind != 'values':
			defined[(kind, f.split('.')[0])] = f.split('.')[0]
		elif f != 'public.xml':
			text = open(path, encoding='utf-8').read()
			for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|bool|integer|plurals|attr)\s+name="([\w.]+)"', text):
				defined[({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), name.replace('.', '_'))] = name
			for t, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
				defined[(t, name)] = name

out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
out += ['\t<item type="id" name="%s"/>' % n for n in ids.get('id', {})]
for t in ids:
	for n, v in ids[t].items():
		if t == 'id' or (t, n) in defined:
			out.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (t, defined.get((t, n), n), int(v) & 0xffffffff))
missing = sorted('%s/%s' % tn for tn in defined if tn[1] not in ids.get(tn[0], {}))
if missing:
	print('public_ids: not in R.java: ' + ' '.join(missing))
out.append('</resources>\n')
text = '\n'.join(out)
path = os.path.join(res, 'values/public.xml')
os.makedirs(os.path.dirname(path), exist_ok=True)
if not os.path.exists(path) or open(path, encoding='utf-8').read() != text:
	open(path, 'w', encoding='utf-8').write(text)
