#!/usr/bin/env python3
"""Writes a values/public.xml that pins each resource defined in the given res dirs to the id that the hand-kept
com/telletra/spb_android/R.java gives it, so that aapt's table matches R.java. Usage: pin.py R.java OUT_DIR RES..."""
import os
import re
import sys

r_java, out_dir, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
ids = {}
for m in re.finditer(r'class (\w+) \{(.*?)private \1\(\)', open(r_java, encoding='utf-8').read(), re.S):
    for name, value in re.findall(r'public static int (\w+) = (\d+);', m.group(2)):
        ids[(m.group(1), name)] = int(value)

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'integer': 'integer', 'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'bool': 'bool'}
defined = set()
for res in res_dirs:
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for file in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, file)
            text = open(path, encoding='utf-8', errors='ignore').read() if file.endswith('.xml') else ''
            if kind == 'values':
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag == 'item':
                        kind_match = re.search(r'<item\s[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(name), text) or \
                                     re.search(r'<item\s[^>]*type="(\w+)"[^>]*name="%s"' % re.escape(name), text)
                        if kind_match:
                            defined.add((kind_match.group(1), name))
                    elif tag in VALUE_TAGS:
                        defined.add((VALUE_TAGS[tag], name))
            else:
                defined.add((kind, file.split('.')[0]))
            defined.update(('id', name) for name in re.findall(r'@\+id/(\w+)', text))

# anim stays unpinned: aapt 10 needs attr as the first type (0x7f01), where R.java puts anim
pins = sorted((ids[(kind, name.replace('.', '_'))], (kind, name)) for kind, name in defined
              if (kind, name.replace('.', '_')) in ids and kind != 'anim')
os.makedirs(os.path.join(out_dir, 'values'), exist_ok=True)
with open(os.path.join(out_dir, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for value, (kind, name) in pins:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
        if kind == 'id':  # aapt pins only ids that a values file defines, not those of @+id alone
            out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
