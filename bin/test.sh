#!/bin/bash
# Builds and runs the tests: starts MariaDB and memcached first (bin/services.sh).
set -e
cd "$(dirname "$0")/.."
bash bin/services.sh
mvn -B test
