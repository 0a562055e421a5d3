#!/usr/bin/env bash
# Starts the stand-in host with every module's classes and metadata on its class path and reads
# commands from the script given, or from standard input: ./run.sh [script]
set -e
script=${1:+$(realpath "$1")}
cd "$(dirname "$0")"
stamp=stubs/target/.built
if [ ! -f "$stamp" ] || [ -n "$(find . -path ./.git -prune -o -newer "$stamp" -type f \( -name '*.java' -o -name '*.json' -o -name '*.sql' -o -name pom.xml \) -print -quit)" ]; then
  mvn -q -B -DskipTests package >&2
  touch "$stamp"
fi
cp=$(cat stubs/target/classpath.txt)
for m in stubs 002_common 001_business 004_opplugin 003_formplugin 005_bankacct; do
  cp="$m/target/classes:$cp"
done
exec java -cp "$cp" standin.Shell $script
