#!/bin/sh
# Starts the stand-in for the app's online backend: PostgreSQL (Debian) and parse-server on
# http://127.0.0.1:1337/parse/ in the background, with the Google Drive stand-in (drive.js) on
# 127.0.0.1:1338 in the same process. Run as root. Does nothing when it already runs.
set -e
cd "$(dirname "$0")"

HEALTH=http://127.0.0.1:1337/parse/health
LOG=${PARSE_LOG:-/tmp/germany-parse-server.log}
PIDFILE=${PARSE_PIDFILE:-/tmp/germany-parse-server.pid}

if curl -sf "$HEALTH" >/dev/null 2>&1; then
    echo "parse-server already running at http://127.0.0.1:1337/parse/"
    exit 0
fi

# PostgreSQL
if ! command -v pg_lsclusters >/dev/null 2>&1 || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
PGVER=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | awk '{print $1" "$2}' | grep -qx "$PGVER main"; then
    pg_createcluster "$PGVER" main
fi
if ! pg_lsclusters -h | awk -v v="$PGVER" '$1==v && $2=="main" {print $4}' | grep -q online; then
    pg_ctlcluster "$PGVER" main start
fi
i=0
until pg_isready -q -h 127.0.0.1 -p 5432; do
    i=$((i + 1))
    [ $i -gt 60 ] && { echo "PostgreSQL did not start" >&2; exit 1; }
    sleep 1
done

psql_pg() { runuser -u postgres -- psql -X -q -v ON_ERROR_STOP=1 "$@"; }
if [ "$(psql_pg -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'germany'")" != "1" ]; then
    psql_pg -c "CREATE ROLE germany LOGIN PASSWORD 'germany'"
fi
if [ "$(psql_pg -tAc "SELECT 1 FROM pg_database WHERE datname = 'germany'")" != "1" ]; then
    psql_pg -c "CREATE DATABASE germany OWNER germany"
fi

# parse-server
if [ ! -d node_modules/parse-server ]; then
    npm ci --no-audit --no-fund
fi
nohup setsid node index.js >"$LOG" 2>&1 </dev/null &
echo $! >"$PIDFILE"

i=0
until curl -sf "$HEALTH" >/dev/null 2>&1; do
    i=$((i + 1))
    if [ $i -gt 120 ] || ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
        echo "parse-server did not start; see $LOG" >&2
        tail -n 30 "$LOG" >&2
        exit 1
    fi
    sleep 1
done
echo "parse-server running at http://127.0.0.1:1337/parse/ (pid $(cat "$PIDFILE"), log $LOG)"
