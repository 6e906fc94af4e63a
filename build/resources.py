#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt into target/resources.ap_, each resource at the id that
the first commit's R.java gives it: from R.java it writes target/res-ids/values/public.xml (for each
resource that res defines) and ids.xml (every R.id name), and passes that folder as a second -S."""
import glob, os, re, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/evdevik/android/taxi/passenger/R.java')
TARGET = os.environ.get('RES_OUT', os.path.join(ROOT, 'target'))
OUT = os.path.join(TARGET, 'res-ids/values')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
               'integer': 'integer', 'drawable': 'drawable', 'plurals': 'plurals'}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            ids.setdefault(kind, {})[m.group(1)] = m.group(2)
    return ids


def defined():
    """(type, name) of each resource that res defines."""
    found = set()
    for path in glob.glob(os.path.join(RES, '*', '*')):
        folder = os.path.basename(os.path.dirname(path)).split('-')[0]
        if folder != 'values':
            found.add((folder, os.path.basename(path).split('.')[0]))
            continue
        for el in ET.parse(path).getroot():
            kind = el.get('type') if el.tag == 'item' else VALUE_TYPES.get(el.tag)
            if kind:
                found.add((kind, el.get('name')))
            if el.tag == 'declare-styleable':
                found.update(('attr', a.get('name')) for a in el if a.tag == 'attr' and ':' not in a.get('name'))
    return found


def main():
    ids = r_ids()
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(defined()):
            value = ids.get(kind, {}).get(name.replace('.', '_'))
            if value:
                f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
        for name, value in sorted(ids.get('id', {}).items()):
            f.write('\t<public type="id" name="%s" id="%s"/>\n' % (name, value))
        f.write('</resources>\n')
    with open(os.path.join(OUT, 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(ids.get('id', {})):
            f.write('\t<item type="id" name="%s"/>\n' % name)
        f.write('</resources>\n')
    return subprocess.call(['aapt', 'package', '-f', '--auto-add-overlay', '-M',
                            os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-S', RES,
                            '-S', os.path.dirname(OUT), '-I', FRAMEWORK,
                            '-F', os.path.join(TARGET, 'resources.ap_')])


if __name__ == '__main__':
    sys.exit(main())
