#!/bin/sh
# Stand-in for the backends' public TLS certificates: makes OUTDIR/server.p12 (the key and
# self-signed certificate of stubs/server/backend/StubBackend.java, alias "server", password
# changeit) naming every host of stubs/hosts, and OUTDIR/truststore.jks (password changeit) that
# trusts it, for -Djavax.net.ssl.trustStore. Does nothing when both files already exist.
# Usage: stubs/certs.sh OUTDIR   (default target/stub-certs)
set -e
OUT="${1:-target/stub-certs}"
if [ -f "$OUT/server.p12" ] && [ -f "$OUT/truststore.jks" ]; then exit 0; fi
mkdir -p "$OUT"
rm -f "$OUT/server.p12" "$OUT/truststore.jks" "$OUT/server.crt"
SAN="dns:crm.service.example,dns:crm.sandbox.service.example,dns:pre.crm.service.example"
SAN="$SAN,dns:preprod.service.example,dns:crm.sandbox.example,dns:crm.example"
SAN="$SAN,dns:voice.example,dns:api.voice.example,dns:sandbox.voice.example,dns:api.sandbox.voice.example"
SAN="$SAN,dns:voz-images.example,dns:sandbox.voz-images.example,dns:app.example"
SAN="$SAN,dns:links.example,dns:www.links.example,dns:qr.example,dns:localhost,ip:127.0.0.1"
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=crm.service.example, OU=Stand-in backend, O=Local, C=MX" \
    -ext "SAN=$SAN" -ext "EKU=serverAuth" -ext "KU=digitalSignature,keyEncipherment" \
    -storetype PKCS12 -keystore "$OUT/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storetype PKCS12 \
    -storepass changeit -file "$OUT/server.crt"
keytool -importcert -noprompt -alias server -file "$OUT/server.crt" \
    -storetype JKS -keystore "$OUT/truststore.jks" -storepass changeit
