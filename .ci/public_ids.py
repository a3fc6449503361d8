#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that every resource that res/ defines keeps the id
that the given R.java names. Run it from the project root after adding or removing a resource."""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/seldavan/zhyqpark/R.java")

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined, layout_ids = set(), set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr"}
for d in sorted(os.listdir(RES)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if kind == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for el in ET.parse(path).getroot().iter():
                t = el.tag if el.tag != "item" else el.get("type")
                if t in VALUE_TAGS and el.get("name"):
                    defined.add((VALUE_TAGS[t], el.get("name")))
                elif t == "id" and el.get("name"):
                    defined.add(("id", el.get("name")))
        else:
            defined.add((kind, f.split(".")[0]))
            if f.endswith(".xml"):
                layout_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))

missing = [k for k in sorted(defined | {("id", i) for i in layout_ids}) if k not in ids]
for k in missing:
    print("not in R.java: %s/%s" % k, file=sys.stderr)

with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(layout_ids | {n for t, n in defined if t == "id"}):
        if ("id", i) in ids:
            out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")

with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    names = defined | {("id", i) for i in layout_ids}
    for t, n in sorted(names, key=lambda k: ids.get(k, 0)):
        if (t, n) in ids:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, ids[(t, n)]))
    out.write("</resources>\n")
sys.exit(1 if missing else 0)
