#!/usr/bin/env bash
# Developer aid: runs Maven offline with a private build folder inside a private network namespace, so
# that several people can run tests (each with its own backend stand-in on localhost) at the same time.
# Usage: build/test.sh -Dtest=SomeTest   (any mvn arguments; the goal is `test`)
cd "$(dirname "$0")/.." || exit 1
dir=${BUILD_DIR:-$(mktemp -d /tmp/build.XXXX)}
exec unshare -n sh -c 'ip link set lo up && mvn -B -o -Dbuild.dir="$0" -Dsurefire.failIfNoSpecifiedTests=false test "$@"' "$dir" "$@"
