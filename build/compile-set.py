#!/usr/bin/env python3
"""Finds the files of src/main/java (and src/test/java) that compile now and writes the others into pom.xml's
excludes (testExcludes).

Run from the project's root after `mvn generate-sources` (R and the AAR classes must be in target/).
It compiles everything, drops each file javac reports an error in, and repeats until the rest compiles.
"""
import os
import re
import shutil
import subprocess
import sys

ROOT = "src/main/java"
TEST_ROOT = "src/test/java"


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


def compile_set(root, fixed, cp, out, log):
    """The files of root that compile with the fixed ones, dropping those with errors round by round."""
    todo = set(sources(root))
    open(log, "w").close()
    while True:
        with open("target/compile-set/files", "w") as f:
            f.write("\n".join(fixed + sorted(todo)))
        r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-source", "8", "-target", "8",
                            "-Xmaxerrs", "100000", "-d", out, "-cp", cp,
                            "@target/compile-set/files"], capture_output=True, text=True)
        with open(log, "a") as f:
            f.write(r.stderr)
        bad = {os.path.relpath(m) for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
        outside = {b for b in bad if not b.startswith(root)}
        if outside:
            print(r.stderr[-5000:])
            sys.exit("errors outside " + root + ": " + ", ".join(sorted(outside)))
        if r.returncode == 0 or not bad:
            break
        todo -= bad
        print(f"{len(bad)} files dropped, {len(todo)} left", flush=True)
    if r.returncode != 0:
        print(r.stderr[-3000:])
        sys.exit("javac failed without a file to drop")
    return sorted(set(sources(root)) - todo)


def write_excludes(pom, tag, root, excluded):
    lines = "".join(f"            <exclude>{p[len(root) + 1:]}</exclude>\n" for p in excluded)
    return re.sub(r"(          <%s>\n).*?(          </%s>)" % (tag, tag), lambda m: m.group(1) + lines + m.group(2),
                  pom, count=1, flags=re.S)


def main():
    cp = classpath()
    os.makedirs("target/compile-set", exist_ok=True)
    out = "target/compile-set/out"
    shutil.rmtree(out, ignore_errors=True)
    fixed = sources("stubs/java") + sources("target/generated-sources/r")
    excluded = compile_set(ROOT, fixed, cp, out, "target/compile-set/errors.txt")
    test_cp = cp + ":" + out + ":target/test-aar-classes"
    test_excluded = compile_set(TEST_ROOT, sources("stubs/server/src"), test_cp, "target/compile-set/test-out",
                                "target/compile-set/test-errors.txt")
    pom = open("pom.xml", encoding="utf-8").read()
    pom = write_excludes(pom, "excludes", ROOT, excluded)
    pom = write_excludes(pom, "testExcludes", TEST_ROOT, test_excluded)
    open("pom.xml", "w", encoding="utf-8").write(pom)
    print(f"{len(sources(ROOT)) - len(excluded)} files compile, {len(excluded)} excluded; "
          f"tests: {len(test_excluded)} excluded")


if __name__ == "__main__":
    main()
