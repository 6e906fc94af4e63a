#!/usr/bin/env bash
# Developer aid: compiles src/main/java and stubs/ with javac into a private folder, so several
# people can check the tree at once without touching target/classes. Usage: build/check.sh [grep-filter]
# Leaves out the files that pom.xml excludes. Needs one `mvn -q compile` first (class path and ButterKnife classes under target/).
cd "$(dirname "$0")/.." || exit 1
out=$(mktemp -d)
[ -f target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
sed -n 's|.*<exclude>\(com/.*\.java\)</exclude>.*|src/main/java/\1|p' pom.xml > "$out/excluded"
find src/main/java stubs/java stubs/backend -name '*.java' | grep -vxF -f "$out/excluded" > "$out/files"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -d "$out/classes" \
	-cp "$(cat target/classpath.txt):target/aar/butterknife/classes.jar" @"$out/files" > "$out/log" 2>&1
awk -v f="${1:-.}" '/\.java:[0-9]+: error/{on = ($0 ~ f)} /^[0-9]+ errors?$/{on=0} on' "$out/log"
echo "errors in the whole tree: $(grep -cE '\.java:[0-9]+: error' "$out/log")"
rm -rf "$out"
