#!/usr/bin/env bash
# The start: builds the mod and runs the stand-in dedicated server (net.minecraft.server.Main in
# stubs/) in run/, its game folder. Console lines come from standard input: `bash start.sh < session.txt`.
set -e
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
MAVEN_OPTS="--sun-misc-unsafe-memory-access=allow" mvn -B -q -Dstyle.color=never compile dependency:build-classpath < /dev/null >&2
mkdir -p run
cd run
exec "$JAVA_HOME/bin/java" -cp "../target/classes:$(cat ../target/classpath.txt)" net.minecraft.server.Main
