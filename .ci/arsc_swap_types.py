#!/usr/bin/env python3
"""R.java numbers anim as type 0x01 and attr as 0x02, but Debian's aapt (aapt1) insists that type
0x01 is attr. public.xml therefore pins them the other way round (see public_xml.py), and this
script, run after aapt, swaps the two type ids back in the resources.arsc of the given .ap_ file:
the type chunks' ids, their order, and the names in the package's type string pool."""
import struct, sys, zipfile, shutil

def swap_types(arsc):
    data = bytearray(arsc)
    header_size = struct.unpack_from('<H', data, 2)[0]
    pos = header_size
    while pos < len(data):
        ctype, chsize, csize = struct.unpack_from('<HHI', data, pos)
        if ctype == 0x0200:  # RES_TABLE_PACKAGE_TYPE
            patch_package(data, pos, chsize, csize)
        pos += csize
    return bytes(data)

def patch_package(data, start, header_size, size):
    type_strings = struct.unpack_from('<I', data, start + 268)[0]
    pool = start + type_strings
    strings_start = struct.unpack_from('<I', data, pool + 20)[0]
    offsets = struct.unpack_from('<2I', data, pool + struct.unpack_from('<H', data, pool + 2)[0])
    first, second = (pool + strings_start + o for o in offsets)
    length = 2 + 2 * 5  # both names are four characters: length, chars and terminator
    a, b = bytes(data[first:first + length]), bytes(data[second:second + length])
    data[first:first + length], data[second:second + length] = b, a
    # gather the chunks after the pools into groups, one per type spec, and renumber 1 <-> 2
    pos = start + header_size
    groups = []
    body_start = None
    while pos < start + size:
        ctype, _, csize = struct.unpack_from('<HHI', data, pos)
        if ctype in (0x0201, 0x0202):
            if body_start is None:
                body_start = pos
            tid = data[pos + 8]
            data[pos + 8] = {1: 2, 2: 1}.get(tid, tid)
            if ctype == 0x0202:
                groups.append([data[pos + 8], bytearray()])
            groups[-1][1] += data[pos:pos + csize]
        pos += csize
    if body_start is not None:
        body = b''.join(bytes(g[1]) for g in sorted(groups, key=lambda g: g[0]))
        data[body_start:start + size] = body

def main(ap):
    tmp = ap + '.tmp'
    with zipfile.ZipFile(ap) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for item in zin.infolist():
            content = zin.read(item.filename)
            if item.filename == 'resources.arsc':
                content = swap_types(content)
            zout.writestr(item, content)
    shutil.move(tmp, ap)

if __name__ == '__main__':
    main(sys.argv[1])
