#!/bin/bash
# Runs the game: builds it, starts the game-server stand-in (stubs/standin: a plain stand-in on loopback,
# not the real server) in the background, starts the MIDlet in MicroEmulator with the project's JAD
# (src/main/jad/game.jad: Server-Host/Server-Port/Server-List-URL point at the stand-in), and stops the
# stand-in when the emulator exits. The emulator starts through sms.Emulator (stubs/sms: the phone's SMS stand-in
# registered for sms://), whose texts go to the stand-in's HTTP /sms (the host and port of Server-List-URL).
#   ./run.sh              a MicroEmulator window (org.microemu.app.Main); without a display: xvfb-run -a ./run.sh
#   ./run.sh --headless   no window (org.microemu.app.Headless); stop it with Ctrl-C
# The stand-in has one account to start with: demo / demo (more can be registered from the game).
set -eu
cd "$(dirname "$0")"
main=org.microemu.app.Main
[ "${1:-}" = "--headless" ] && main=org.microemu.app.Headless

mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime >/dev/null
cp="$(cat target/classpath.txt):target/classes"

port=$(sed -n 's/^Server-Port: *//p' src/main/jad/game.jad)
http=$(sed -n 's|^Server-List-URL: *http://[^:]*:\([0-9]*\)/.*|\1|p' src/main/jad/game.jad)
sms=$(sed -n 's|^Server-List-URL: *\(http://[^/]*\)/.*|\1/sms|p' src/main/jad/game.jad)
java -Dfile.encoding=UTF-8 -cp target/classes standin.StandIn --port "$port" --http-port "$http" --account demo:demo &
standin=$!
emulator=
trap 'kill $emulator $standin 2>/dev/null || true' EXIT INT TERM
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$http") 2>/dev/null && break; sleep 0.2; done

java -Dfile.encoding=UTF-8 -Dsms.centre="$sms" -cp "$cp" sms.Emulator $main game.AppMidlet --propertiesjad src/main/jad/game.jad &
emulator=$!
wait $emulator
