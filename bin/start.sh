#!/bin/bash
# Starts the services and stand-ins the web app needs, then the web app in Jetty on 127.0.0.1:8111.
set -e
cd "$(dirname "$0")/.."
bash bin/services.sh
export MAVEN_OPTS="-Dfile.encoding=GBK $MAVEN_OPTS"
exec mvn -B jetty:run
