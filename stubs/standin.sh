#!/usr/bin/env bash
# Starts or stops the local stand-in of the translate API (TranslateApi.java) on 127.0.0.1:443.
#   bash stubs/standin.sh start   makes its certificate when missing (cert/, untracked), then starts
#                                 it in the background, its output in stubs/standin.log, unless one
#                                 already listens there
#   bash stubs/standin.sh stop    stops the one that start started
set -e
cd "$(dirname "$0")"
listening() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
case "$1" in
start)
    if [ ! -f cert/server.p12 ] || [ ! -f cert/truststore.p12 ]; then
        rm -rf cert && mkdir cert
        keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
            -dname CN=fanyi-api.baidu.com -ext SAN=dns:fanyi-api.baidu.com -keystore cert/server.p12 -storepass standin
        keytool -exportcert -alias standin -keystore cert/server.p12 -storepass standin -file cert/server.cer
        keytool -importcert -noprompt -alias standin -file cert/server.cer -storetype PKCS12 \
            -keystore cert/truststore.p12 -storepass standin
    fi
    listening && exit 0
    nohup java TranslateApi.java cert/server.p12 standin ../universal/src/main/resources/translate_config.json \
        words.tsv > standin.log 2>&1 &
    echo $! > standin.pid
    for i in $(seq 60); do
        listening && exit 0
        sleep 0.5
    done
    echo "the stand-in did not start: see stubs/standin.log" >&2
    exit 1
    ;;
stop)
    if [ -f standin.pid ]; then
        kill "$(cat standin.pid)" 2>/dev/null || true
        rm -f standin.pid
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
