#!/bin/bash
# Starts the services and the stand-ins (push servers on 127.0.0.1:80 and 127.0.0.2:80, SSC switch,
# WeChat gateway, QQ/Weibo/web WeChat services, GreenMail SMTP 3025 / POP3 3110; logs in
# target/*.log), then the web app in Jetty on 127.0.0.1:8111.
# Records for the SSC switch to send to the AT: append lines to target/ssc-in.txt.
set -e
cd "$(dirname "$0")/.."
bash bin/services.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mvn -q -B dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target
CP="target/classes:$(cat target/cp.txt)"
J="java -Dfile.encoding=GBK -cp $CP"
pkill -f "stubs\.(PushServer|SSCSwitch|WXGateway|QQWebService|WeiBoLogin|WebWXSend)|greenmail-standalone" || true
$J stubs.PushServer 127.0.0.1 80 127.0.0.2:80 > target/push1.log 2>&1 &
$J stubs.PushServer 127.0.0.2 80 127.0.0.1:80 > target/push2.log 2>&1 &
$J stubs.WXGateway 8190 > target/wxgateway.log 2>&1 &
$J stubs.QQWebService 8301 > target/qq.log 2>&1 &
$J stubs.WeiBoLogin 8302 > target/weibo.log 2>&1 &
$J stubs.WebWXSend 8303 > target/webwx.log 2>&1 &
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
  -jar target/greenmail-standalone-1.6.15.jar > target/mail.log 2>&1 &
touch target/ssc-in.txt
(tail -n0 -f target/ssc-in.txt | $J stubs.SSCSwitch 8200 127.0.0.1 8201 > target/ssc.log 2>&1 &)
for hp in 127.0.0.1/80 127.0.0.2/80 127.0.0.1/8190 127.0.0.1/8200; do
  for i in $(seq 60); do (exec 3<>/dev/tcp/$hp) 2>/dev/null && break; sleep 0.5; done
done
export MAVEN_OPTS="-Dfile.encoding=GBK -Dorg.slf4j.simpleLogger.log.AT=debug $MAVEN_OPTS"
exec mvn -B jetty:run
