#!/usr/bin/env python3
"""Finds the files of src/main/java that compile now and writes the others into pom.xml's excludes.

Run from the project's root after `mvn generate-sources` (R and the AAR classes must be in target/).
It compiles everything, drops each file javac reports an error in, and repeats until the rest compiles.
"""
import os
import re
import subprocess
import sys

ROOT = "src/main/java"


def classpath():
    subprocess.run(["mvn", "-B", "-q", "-ntp", "dependency:build-classpath",
                    "-Dmdep.outputFile=target/cp.txt"], check=True)
    with open("target/cp.txt") as f:
        return f.read().strip() + ":target/classes"


def sources(folder):
    out = []
    for d, _, names in os.walk(folder):
        out += [os.path.join(d, n) for n in names if n.endswith(".java")]
    return sorted(out)


def main():
    cp = classpath()
    fixed = sources("stubs/java") + sources("target/generated-sources/r")
    todo = set(sources(ROOT))
    os.makedirs("target/compile-set", exist_ok=True)
    while True:
        with open("target/compile-set/files", "w") as f:
            f.write("\n".join(fixed + sorted(todo)))
        r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-source", "8", "-target", "8",
                            "-Xmaxerrs", "100000", "-d", "target/compile-set/out", "-cp", cp,
                            "@target/compile-set/files"], capture_output=True, text=True)
        with open("target/compile-set/errors.txt", "a" if todo != set(sources(ROOT)) else "w") as f:
            f.write(r.stderr)
        bad = {os.path.relpath(m) for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
        outside = {b for b in bad if not b.startswith(ROOT)}
        if outside:
            print(r.stderr[-5000:])
            sys.exit("errors outside " + ROOT + ": " + ", ".join(sorted(outside)))
        if r.returncode == 0 or not bad:
            break
        todo -= bad
        print(f"{len(bad)} files dropped, {len(todo)} left", flush=True)
    if r.returncode != 0:
        print(r.stderr[-3000:])
        sys.exit("javac failed without a file to drop")
    excluded = sorted(set(sources(ROOT)) - todo)
    lines = "".join(f"            <exclude>{p[len(ROOT) + 1:]}</exclude>\n" for p in excluded)
    pom = open("pom.xml", encoding="utf-8").read()
    pom = re.sub(r"(          <excludes>\n).*?(          </excludes>)", lambda m: m.group(1) + lines + m.group(2), pom,
                 count=1, flags=re.S)
    open("pom.xml", "w", encoding="utf-8").write(pom)
    print(f"{len(todo)} files compile, {len(excluded)} excluded")


if __name__ == "__main__":
    main()
