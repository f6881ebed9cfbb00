#!/bin/sh
# Points every host name the app's code names at this machine, and makes the key the API stand-in
# (stubs/api) serves them with; the test JVM trusts it (see pom.xml, surefire argLine).
set -e
D=target/stub
mkdir -p $D
HOSTS=$(grep -rhoE 'https?://[a-zA-Z0-9.-]+' src/main/java | sed 's|.*://||' | sort -u)
: > $D/hosts
SAN=""
for h in $HOSTS; do
    echo "127.0.0.1 $h" >> $D/hosts
    SAN="$SAN,dns:$h"
done
echo "127.0.0.1 localhost" >> $D/hosts
if [ ! -f $D/keystore.p12 ]; then
    keytool -genkeypair -keystore $D/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=${SAN#,}" >/dev/null 2>&1
fi
