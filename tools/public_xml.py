#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml: every resource that res/ defines is pinned
to its number in R.java, so that aapt's table matches the app's own R. Run after editing res/."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/alralio/huiming/R.java"), encoding="utf-8").read()

numbers = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    for name, value in re.findall(r"int (\w+) = (\d+);", block.group(2)):
        numbers[(block.group(1), name)] = int(value)

defined, ids = set(), set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, folder))):
        if f in ("public.xml", "ids.xml"):
            continue
        text = open(os.path.join(res, folder, f), encoding="utf-8", errors="replace").read()
        ids.update(re.findall(r"@\+id/(\w+)", text))
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            continue
        for tag, name in re.findall(r"<(string|color|dimen|style|string-array|integer-array|array|attr)\s+name=\"([\w.]+)\"", text):
            kind2 = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            defined.add((kind2, name.replace(".", "_")))
        for typ, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
            defined.add((typ, name))

defined.update(("id", i) for i in ids)
missing = sorted(d for d in defined if d not in numbers)
if missing:
    sys.exit("not in R.java: %s" % missing)

with open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for i in sorted(ids):
        out.write("    <item type=\"id\" name=\"%s\"/>\n" % i)
    out.write("</resources>\n")

with open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind, name in sorted(defined, key=lambda d: numbers[d]):
        xml_name = name
        if kind == "style":
            xml_name = next(n for n in re.findall(r"<style\s+name=\"([\w.]+)\"", open(os.path.join(res, "values/styles.xml"), encoding="utf-8").read()) if n.replace(".", "_") == name)
        out.write("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (kind, xml_name, numbers[(kind, name)]))
    out.write("</resources>\n")
print("%d resources pinned, %d ids" % (len(defined), len(ids)))
