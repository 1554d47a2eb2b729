#!/bin/bash
# Run by Maven (exec-maven-plugin, initialize): links every source file under src/main/java that
# build/excluded.txt does not name (a file; a folder ending in / for the files directly in it;
# a folder ending in /** for all below it) into $2, the tree kotlinc
# compiles. Lines starting with # are comments.
set -euo pipefail
BASE=$1 OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASE/src/main/java"
python3 - "$BASE/build/excluded.txt" "$OUT" <<'PY'
import os, sys
ex = [l.split('#')[0].strip() for l in open(sys.argv[1])]
ex = [e.removeprefix('src/main/java/') for e in ex if e]
out = sys.argv[2]
n = 0
for root, _, files in os.walk('.'):
    for f in files:
        if not f.endswith(('.kt', '.java')):
            continue
        p = os.path.normpath(os.path.join(root, f))
        if any(p == e or (e.endswith('/**') and p.startswith(e[:-2]))
               or (e.endswith('/') and os.path.dirname(p) + '/' == e) for e in ex):
            continue
        d = os.path.join(out, os.path.dirname(p))
        os.makedirs(d, exist_ok=True)
        os.symlink(os.path.abspath(p), os.path.join(out, p))
        n += 1
print(f"sources: {n} files in the build")
PY
