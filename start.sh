#!/usr/bin/env bash
# Starts the stand-in branch server (stubs/qms-server) on port 8080 and QMS Executive against it
# (the root qms.ini points at localhost:8080). Arguments go to the program, e.g. --u=ejecutivo.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
mvn -q -B exec:java -Dexec.mainClass=qmsserver.BranchServer -Dexec.classpathScope=test -Dqms.port=8080 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null; do sleep 1; done
mvn -q -B exec:java -Dexec.args="$*"
