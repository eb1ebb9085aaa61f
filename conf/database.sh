#!/usr/bin/env bash
# Installs PostgreSQL where it is missing, starts its cluster where it is down,
# creates the project's role and databases named in conf/database.properties
# and loads the schemas. Running it twice is harmless.
set -e
cd "$(dirname "$0")"
prop() { sed -n "s/^$1=//p" database.properties; }
user=$(prop db.user); password=$(prop db.password)

if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster status <<<"$(pg_lsclusters -h | awk 'NR==1 {print $1, $2, $4}')"
if [ "$status" != online ]; then
    pg_ctlcluster --skip-systemctl-redirect "$version" "$cluster" start
fi

psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ -z "$(psql_admin -c "select 1 from pg_roles where rolname = '$user'")" ]; then
    psql_admin -c "create role $user login password '$password'"
fi
create_db() {
    if [ -z "$(psql_admin -c "select 1 from pg_database where datname = '$1'")" ]; then
        psql_admin -c "create database $1 owner $user"
    fi
    PGPASSWORD=$password PGOPTIONS="-c client_min_messages=warning" psql -v ON_ERROR_STOP=1 -q -h "$(prop db.host)" -p "$(prop db.port)" -U "$user" -d "$1" -f "$2"
}
create_db "$(prop am.db.name)" schema.sql
create_db "$(prop opm.db.name)" ../stubs/opmanager/schema.sql
