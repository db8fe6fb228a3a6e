#!/bin/bash
# Installs (when missing) and starts MariaDB and memcached on 127.0.0.1, creates the five
# databases and loads the schema and seed rows.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null || ! command -v memcached >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server memcached >/dev/null
fi
CNF=/etc/mysql/mariadb.conf.d/99-zdesk.cnf
if [ ! -f $CNF ]; then
  cat > $CNF <<'CNF'
[mysqld]
bind-address = 127.0.0.1
sql_mode = ''
innodb_ft_min_token_size = 1
ft_min_word_len = 1
character-set-server = utf8mb4
collation-server = utf8mb4_general_ci
CNF
  mariadb-admin -uroot shutdown 2>/dev/null || true
  sleep 1
fi
if ! mariadb-admin -uroot ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
  memcached -d -u root -l 127.0.0.1 -p 11211
fi
mariadb -uroot <<'SQL'
CREATE USER IF NOT EXISTS 'zdesk'@'127.0.0.1' IDENTIFIED BY 'zdesk';
CREATE USER IF NOT EXISTS 'zdesk'@'localhost' IDENTIFIED BY 'zdesk';
GRANT ALL ON *.* TO 'zdesk'@'127.0.0.1';
GRANT ALL ON *.* TO 'zdesk'@'localhost';
SQL
mariadb -uroot < src/main/resources/sql/schema.sql
# After an unclean stop InnoDB can hand out full-text document ids that are still marked deleted,
# which hides new questions from MATCH ... AGAINST; rebuilding the question table renews its index.
mariadb -uroot -e "ALTER TABLE ZDesk.ZBotQAndAQ FORCE"
echo "services: MariaDB and memcached up"
