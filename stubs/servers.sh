#!/bin/bash
# Starts or stops the stand-in servers on this machine:
#   the IM server: Debian's Prosody with stubs/prosody.cfg.lua on HOST:5222 (data in target/stubs/prosody);
#   the API server: the stand-in in stubs/server on http://HOST:8080/dingding (build, log and
#   files in target/stubs; SMS texts in target/stubs/sms/PHONE).
# HOST is DINGDING_HOST, 127.0.0.1 when unset (any loopback address serves).
# Usage: bash stubs/servers.sh start|stop|test. APISERVER_OPTS adds java options (-Dapiserver.*).
# test: starts both, runs all the tests against them (mvn test), stops both.
# Starting what already answers is skipped, so start is safe to call twice.
cd "$(dirname "$0")/.." || exit 1
RUN=target/stubs
H=${DINGDING_HOST:-127.0.0.1}
CFG=$RUN/prosody.cfg.lua

up() { (exec 3<>/dev/tcp/$H/$1) 2>/dev/null; }

wait_up() {
	for i in $(seq 60); do up $1 && return 0; sleep 0.5; done
	echo "$2 did not start on port $1" >&2; return 1
}

start() {
	mkdir -p $RUN/prosody/data
	sed -e "s|127.0.0.1|$H|g" -e "s|/tmp/dingding-prosody|$PWD/$RUN/prosody|g" stubs/prosody.cfg.lua > $CFG
	if ! up 5222; then
		prosody --config $CFG -D || return 1
		wait_up 5222 Prosody || return 1
	fi
	if ! up 8080; then
		[ -s $RUN/cp.txt ] || mvn -B -q dependency:build-classpath -DincludeArtifactIds=gson,smack,smackx \
			-Dmdep.outputFile=$RUN/cp.txt > $RUN/mvn.log 2>&1 || { cat $RUN/mvn.log; return 1; }
		rm -rf $RUN/classes
		javac -encoding UTF-8 -nowarn -d $RUN/classes -cp "$(cat $RUN/cp.txt)" stubs/server/apiserver/*.java || return 1
		nohup java -Dapiserver.host=$H -Dapiserver.prosody.cfg=$CFG $APISERVER_OPTS -cp "$RUN/classes:$(cat $RUN/cp.txt)" apiserver.ApiServer > $RUN/apiserver.log 2>&1 &
		echo $! > $RUN/apiserver.pid
		wait_up 8080 "API server (log: $RUN/apiserver.log)" || return 1
	fi
	echo "servers up: IM $H:5222, API http://$H:8080/dingding"
}

stop() {
	[ -s $RUN/apiserver.pid ] && kill $(cat $RUN/apiserver.pid) 2>/dev/null
	rm -f $RUN/apiserver.pid
	[ -s $RUN/prosody/prosody.pid ] && kill $(cat $RUN/prosody/prosody.pid) 2>/dev/null
	for i in $(seq 20); do up 8080 || up 5222 || break; sleep 0.5; done
	echo "servers stopped"
}

case "$1" in
	start) start ;;
	stop) stop ;;
	test) start || exit 1; mvn -B test -Ddingding.host=$H; rc=$?; stop; exit $rc ;;
	*) echo "usage: bash stubs/servers.sh start|stop|test" >&2; exit 2 ;;
esac
