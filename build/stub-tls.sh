#!/usr/bin/env bash
# Build step run by Maven (generate-test-resources): makes the stand-in server's TLS key and
# certificate, a trust store that holds the certificate, and a hosts file that points the
# services' host names at this machine (the loopback address given, 127.0.0.1 by default). The
# test JVM gets them through -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore (see the pom's
# surefire argLine).
set -euo pipefail
D=$1/stub-tls
ADDRESS=${2:-127.0.0.1}
HOSTS="www.telvizo.gob.ar monotributo.telvizo.gob.ar auth.telvizo.gob.ar authhomo.telvizo.gob.ar
 authhomo-ext.telvizo.gob.ar internetqa.telvizo.gob.ar internethomo.telvizo.gob.ar
 serviciosweb.telvizo.gob.ar seti.telvizo.gob.ar servicioscfhomoext.telvizo.gob.ar"
mkdir -p "$D"
for h in $HOSTS; do echo "$ADDRESS $h"; done > "$D/hosts"
[ -f "$D/truststore.p12" ] && exit 0
SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
  -ext "SAN=${SAN%,}" -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$D/server.p12" -storepass changeit -file "$D/stub.crt"
keytool -importcert -noprompt -alias stub -file "$D/stub.crt" -keystore "$D/truststore.p12" \
  -storetype PKCS12 -storepass changeit
