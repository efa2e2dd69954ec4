#!/usr/bin/env python3
"""Writes public.xml and ids.xml so that aapt gives every resource in src/main/res its id from the committed R.java files.

Usage: public_xml.py PROJECT_DIR OUT_RES_DIR
"""
import glob, os, re, sys
import xml.etree.ElementTree as ET

base, out = sys.argv[1], sys.argv[2]
ids = {}  # (type, R name) -> id
for path in glob.glob(os.path.join(base, "src/main/java/com/dy/*/R.java")):
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static final int (\w+) = (-?\d+|0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()  # (type, xml name)
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array",
              "plurals": "plurals", "drawable": "drawable"}
res = os.path.join(base, "src/main/res")
for d in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            continue
        for el in ET.parse(os.path.join(res, d, f)).getroot():
            name = el.get("name")
            if el.tag == "item" and el.get("type"):
                defined.add((el.get("type"), name))
            elif el.tag in VALUE_TAGS:
                defined.add((VALUE_TAGS[el.tag], name))
            elif el.tag == "attr":
                defined.add(("attr", name))
            elif el.tag == "declare-styleable":
                for a in el.findall("attr"):
                    if ":" not in a.get("name") and (a.get("format") or len(a)):
                        defined.add(("attr", a.get("name")))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
rows, missing = [], []
for kind, name in sorted(defined):
    rid = ids.get((kind, name.replace(".", "_")))
    if rid is None:
        missing.append(f"{kind}/{name}")
    else:
        rows.append(f'  <public type="{kind}" name="{name}" id="0x{rid:08x}"/>')
for kind, name in sorted(ids):
    if kind == "id":
        rows.append(f'  <public type="id" name="{name}" id="0x{ids[(kind, name)]:08x}"/>')
with open(os.path.join(out, "values", "public.xml"), "w") as f:
    f.write("<resources>\n" + "\n".join(rows) + "\n</resources>\n")
with open(os.path.join(out, "values", "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join(f'  <item type="id" name="{n}"/>\n' for k, n in sorted(ids) if k == "id") + "</resources>\n")
if missing:
    print("not in R.java (no fixed id):", " ".join(missing))
