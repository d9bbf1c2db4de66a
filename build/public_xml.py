"""Writes a public.xml that pins the ids of the given R.java for the resources that res/ defines.

aapt v1 needs attr to be type 0x01, so attr (and anim, which R.java numbers there) and the
styleable arrays are left to aapt."""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
defined = {}
for d in os.listdir(res):
    kind = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        path = os.path.join(res, d, f)
        text = open(path, encoding='utf-8', errors='ignore').read()
        defined.update((('id', n), n) for n in re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            defined[(kind, f.split('.')[0])] = f.split('.')[0]
            continue
        for tag, attrs in re.findall(r'<([\w-]+)\s+([^>]*)>', text):
            m = re.search(r'\bname="([^"]+)"', attrs)
            if not m:
                continue
            t = re.search(r'\btype="(\w+)"', attrs)
            kind_of = {'string-array': 'array', 'integer-array': 'array', 'item': t.group(1) if t else None}
            defined[(kind_of.get(tag, tag), m.group(1).replace('.', '_'))] = m.group(1)

print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int (\w+) = (\d+);', line)
    if m and kind not in ('attr', 'anim', 'styleable') and (kind, m.group(1)) in defined:
        name = defined[(kind, m.group(1))]
        if kind == 'id':  # aapt pins an id only where values define it
            print('  <item type="id" name="%s" />' % name)
        print('  <public type="%s" name="%s" id="0x%08x" />' % (kind, name, int(m.group(2))))
print('</resources>')
