#!/bin/bash
# Starts the app as its host does (Robolectric, with the backend stand-in up) and prints each
# screen it reaches; screenshots go to target/start-N.png. Arguments are texts to click in turn:
#   ./start.sh                      # splash, then the first-run screen
#   ./start.sh 开始使用 确认          # first run: community located and confirmed, main screen
cd "$(dirname "$0")"
clicks=$(IFS='|'; echo "$*")
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.clicks="$clicks" \
  -Dsurefire.useFile=false -DtrimStackTrace=false 2>&1 | sed 's/\x1b\[[0-9;]*m//g' \
  | grep -v '^Intent = Intent {\|^\[\(INFO\|WARNING\)\]\|^\[Robolectric\] WARN\|^Invalid ID 0x00000000\.$'
