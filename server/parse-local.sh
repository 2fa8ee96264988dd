#!/bin/bash
# Local Parse Server (+ private PostgreSQL) serving the app's remote content: parse-local.sh up|down
set -e
cd "$(dirname "$0")"
S=$PWD/state DB=$PWD/state/db PGPORT=54329 URL=http://127.0.0.1:1337/parse
APP_ID=YOUR_PARSE_APP_ID MASTER_KEY=local-master-key # as in config.json
pgbin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1; }
pg() { runuser -u postgres -- "$(pgbin)/pg_ctl" -D "$DB/data" "$@"; }
api() { curl -sSf -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" "$@"; }

install() {
  local need=
  [ -x "$(pgbin)/initdb" ] || need="$need postgresql"
  command -v curl >/dev/null || need="$need curl"
  [ -z "$need" ] || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y $need; }
  [ -d node_modules ] || npm ci --no-audit --no-fund
}

start_db() {
  mkdir -p "$DB" "$S/logs"
  chown postgres: "$DB"
  runuser -u postgres -- test -w "$DB" || { echo "user postgres cannot reach $DB (make its parent folders o+x)" >&2; exit 1; }
  [ -f "$DB/data/PG_VERSION" ] || runuser -u postgres -- "$(pgbin)/initdb" -D "$DB/data" -A trust -U postgres >/dev/null
  pg status >/dev/null || pg -w -l "$DB/postgres.log" \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $DB" start >/dev/null
  "$(pgbin)/psql" -h 127.0.0.1 -p $PGPORT -U postgres -tAc "select 1 from pg_database where datname='parse'" | grep -q 1 ||
    "$(pgbin)/createdb" -h 127.0.0.1 -p $PGPORT -U postgres parse
}

start_parse() {
  if [ -f "$S/parse.pid" ] && kill -0 "$(cat "$S/parse.pid")" 2>/dev/null; then return; fi
  # cwd state/: the files adapter writes to ./files, the logger to ./logs
  (cd "$S" && exec nohup node ../node_modules/parse-server/bin/parse-server ../config.json) \
    </dev/null >"$S/logs/parse-server.out" 2>&1 &
  echo $! >"$S/parse.pid"
  for _ in $(seq 60); do
    curl -sf $URL/health | grep -q '"ok"' && return
    sleep 1
  done
  echo "parse-server not healthy after 60 s, see $S/logs/parse-server.out" >&2; exit 1
}

# Uploads data/ and creates one AppXML object per data/<refCode>.json (once; state/seeded marks it done)
seed() {
  [ -f "$S/seeded" ] && return
  api -X DELETE $URL/purge/AppXML >/dev/null 2>&1 || true # drop a half-done earlier seed
  for f in data/*.png; do
    api -H 'Content-Type: image/png' --data-binary @"$f" "$URL/files/${f##*/}" >/dev/null
  done
  for f in data/*.json; do
    name=$(api -H 'Content-Type: application/json' --data-binary @"$f" "$URL/files/${f##*/}" |
      sed 's/.*"name":"\([^"]*\)".*/\1/')
    ref=${f##*/}; ref=${ref%.json}
    api -H 'Content-Type: application/json' $URL/classes/AppXML >/dev/null -d \
      "{\"refCode\":$ref,\"jsonFile\":{\"__type\":\"File\",\"name\":\"$name\"},\"ACL\":{\"*\":{\"read\":true}}}"
  done
  # the public may only read
  api -X PUT -H 'Content-Type: application/json' $URL/schemas/AppXML >/dev/null -d \
    '{"classLevelPermissions":{"find":{"*":true},"get":{"*":true},"count":{"*":true},
      "create":{},"update":{},"delete":{},"addField":{},"protectedFields":{}}}'
  touch "$S/seeded"
}

down() {
  if [ -f "$S/parse.pid" ]; then
    pid=$(cat "$S/parse.pid")
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    rm -f "$S/parse.pid"
  fi
  if [ -f "$DB/data/PG_VERSION" ] && pg status >/dev/null; then pg -w -m fast stop >/dev/null; fi
}

case "$1" in
  up) install; start_db; start_parse; seed; echo "Parse Server up at $URL" ;;
  down) down; echo "Parse Server down" ;;
  *) echo "usage: $0 up|down" >&2; exit 2 ;;
esac
