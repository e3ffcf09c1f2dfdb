#!/usr/bin/env bash
# Runs a command with the stand-in server up: stubs/server/with-server.sh <command...>
# Compiles stubs/server/*.java into target/stub-server/classes, starts the server from the project
# root (its log: target/stub-server/server.log), waits until it listens, runs the command, stops the
# server (also on failure or Ctrl-C) and exits with the command's status.
set -u
[ $# -gt 0 ] || { echo "usage: stubs/server/with-server.sh <command...>" >&2; exit 2; }
cd "$(dirname "$0")/../.." || exit 1
out=target/stub-server
mkdir -p "$out/classes"
javac --release 17 -encoding UTF-8 -d "$out/classes" stubs/server/*.java || exit 1
java -cp "$out/classes" StubServer > "$out/server.log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
trap 'exit 130' INT TERM
addr=${STUB_ADDR:-127.0.0.1}
for _ in $(seq 1 80); do
	grep -q '^StubServer' "$out/server.log" && break
	kill -0 "$pid" 2>/dev/null || break
	sleep 0.25
done
if ! grep -q '^StubServer' "$out/server.log" || ! (exec 3<>"/dev/tcp/$addr/2345") 2>/dev/null; then
	cat "$out/server.log" >&2
	echo "stand-in server not answering on $addr:2345" >&2
	exit 1
fi
cat "$out/server.log"
"$@"
status=$?
exit $status
