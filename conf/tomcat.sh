#!/usr/bin/env bash
# Starts the Tomcat agent in Apache Tomcat 9.0.73 (Maven Central's
# distribution), configured by conf/server.xml, in the foreground: the
# database, the agent jar and the PostgreSQL driver in lib/, the project's conf
# files, a keystore, and the protected web app at /apm.
set -e
cd "$(dirname "$0")/.."
bash conf/database.sh
mvn -B -q -DskipTests -Ptomcat package
base=$PWD/target/tomcat/apache-tomcat-9.0.73
cp target/appmanager-agents-*.jar "$base/lib/"
rm -f "$base/conf/OpManagerDB.conf"
cp conf/server.xml conf/*.conf conf/*.properties "$base/conf/"
if [ ! -f "$base/conf/keystore.p12" ]; then
    # the password that server.xml's keystorePass encrypts
    keytool -genkeypair -alias tomcat -keyalg RSA -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 \
        -keystore "$base/conf/keystore.p12" -storepass tomcat-agent-keystore
fi
rm -rf "$base/webapps/apm" && cp -r src/main/webapp "$base/webapps/apm"
# server.xml's ${db.*} values
CATALINA_OPTS="$CATALINA_OPTS $(sed -n 's/^\([a-z.]*\)=\(.*\)$/-D\1=\2/p' conf/database.properties | tr '\n' ' ')"
export CATALINA_OPTS
cd "$base/bin"
exec ./catalina.sh run
