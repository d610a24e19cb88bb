#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml (every id of R.java) and public.xml, which pins each
resource that res/ defines to its number in the committed R.java, so aapt gives R.java's ids.
Run from the project root after adding a resource."""
import os, re, glob

R = 'src/main/java/com/ralnetro/gcymobileclass/R.java'
RES = 'src/main/res'
numbers = {}
kind = None
for line in open(R, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = int(m.group(2))

defined = set()
for path in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    if folder != 'values':
        defined.add((folder, name))
        continue
    if os.path.basename(path) in ('public.xml', 'ids.xml'):
        continue
    text = open(path, encoding='utf-8').read()
    for tag, name in re.findall(r'<(string|color|style|dimen|integer|bool|attr)\s+name="([^"]+)"', text):
        defined.add((tag, name))
    for tag, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
        defined.add((tag, name))

ids = sorted(n for (k, n) in numbers if k == 'id')
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in ids:
        f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
defined |= {('id', n) for n in ids}

with open(RES + '/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (k, n) in sorted(defined):
        number = numbers.get((k, n.replace('.', '_')))
        if number is None:
            print('not in R.java: %s/%s' % (k, n))
            continue
        if k in ('anim', 'attr'):
            # aapt wants attr as type 0x01; arsc_swap_types.py gives anim and attr R.java's types
            number ^= 0x00030000
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, number))
    f.write('</resources>\n')
