#!/bin/bash
# Part of the kiosk server stand-in (stands in for the portal that issues an application's
# certificate): makes the key pairs of the server, of the application and of the market billing
# stand-in under data/keys (once), and writes the application certificate certificat.aveapp that
# ConnectionHelper reads from the class path, for com.ruizimag.ruizi2013 on the portal avepublishing.com.
# Each field of the certificate is Base64 of AES-256-ECB (no padding) of its text padded with
# zero bytes to a multiple of 32 bytes; the AES key is the first 32 bytes of the string
# ConnectionHelper.DataHelper.COMMON, as ConnectionHelper uses it.
# usage: stubs/kiosk-server/make-certificate.sh   (from anywhere)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
KEYS=$HERE/data/keys
OUT=$ROOT/src/main/resources/com/ralvavan/dp/connection/resources/certificat.aveapp
mkdir -p "$KEYS" "$(dirname "$OUT")"

# Server keys: the private key stays with the server, the public one goes into the certificate.
# Application keys: the private key goes into the certificate, the public one stays with the server.
# Market keys: the market billing stand-in signs purchases with the private key, the server checks
# receipts with the public one.
for who in server application market; do
	if [ ! -f "$KEYS/$who-private.pem" ]; then
		openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$KEYS/$who-private.pem" 2>/dev/null
		openssl pkey -in "$KEYS/$who-private.pem" -pubout -out "$KEYS/$who-public.pem"
	fi
done

COMMON=$(grep -o 'String COMMON = "[^"]*"' "$ROOT/src/main/java/com/ralvavan/dp/connection/ConnectionHelper.java" | sed 's/.*= "//; s/"$//')
KEY_HEX=$(printf '%s' "${COMMON:0:32}" | od -An -tx1 -v | tr -d ' \n')

field() { # name value
	local tmp; tmp=$(mktemp)
	printf '%s' "$2" > "$tmp"
	local n; n=$(stat -c %s "$tmp")
	local pad=$(( (32 - n % 32) % 32 ))
	head -c "$pad" /dev/zero >> "$tmp"
	printf '\t<%s>%s</%s>\n' "$1" "$(openssl enc -aes-256-ecb -nopad -K "$KEY_HEX" -in "$tmp" | base64 -w0)" "$1"
	rm -f "$tmp"
}

{
	echo '<?xml version="1.0" encoding="UTF-8"?>'
	echo '<certificate>'
	field bundleId "com.ruizimag.ruizi2013"
	field name "Ruizi 2013"
	field iconUrl "http://www.portal.example/applications/com.ruizimag.ruizi2013/icon.png"
	field portal "avepublishing.com"
	field serverKey "$(cat "$KEYS/server-public.pem")"
	field applicationKey "$(cat "$KEYS/application-private.pem")"
	echo '</certificate>'
} > "$OUT"
echo "wrote $OUT"
