#!/bin/bash
# Sets up this machine for the back end: MariaDB with the metadb databases "smx" and "smx-bck",
# the user "smx" that the code names, the project's schema, and the host names that the code names.
set -e
cd "$(dirname "$0")"
if ! command -v mariadb >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS smx;
CREATE DATABASE IF NOT EXISTS `smx-bck`;
CREATE USER IF NOT EXISTS 'smx'@'localhost' IDENTIFIED BY '<password>';
CREATE USER IF NOT EXISTS 'smx'@'127.0.0.1' IDENTIFIED BY '<password>';
GRANT ALL ON smx.* TO 'smx'@'localhost';
GRANT ALL ON smx.* TO 'smx'@'127.0.0.1';
GRANT ALL ON `smx-bck`.* TO 'smx'@'localhost';
GRANT ALL ON `smx-bck`.* TO 'smx'@'127.0.0.1';
SQL
SCHEMA=src/main/resources/metadb.sql
if [ -f $SCHEMA ]; then
	mariadb smx < $SCHEMA
	mariadb smx-bck < $SCHEMA
fi
mariadb smx < src/main/resources/poller-example.sql
grep -q "dbhost.example" /etc/hosts || echo "127.0.0.1 dbhost.example restart-host.example" >> /etc/hosts
