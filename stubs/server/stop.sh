#!/bin/sh
# Stops the parse-server and the Drive stand-in that start.sh started (PostgreSQL keeps running).
PIDFILE=${PARSE_PIDFILE:-/tmp/germany-parse-server.pid}
if [ -f "$PIDFILE" ]; then
    kill "$(cat "$PIDFILE")" 2>/dev/null || true
    rm -f "$PIDFILE"
fi
