# The index and search server's TLS settings as the cluster controller generates them (a root certificate, the node's
# and the admin's certificates and keys: PEM, Base64): on a node without the controller, one self-signed certificate
# and key stand for all three. Appends them to the node settings; run with DATA_DIR set, before deploy.jsh.
set -e
d=$(mktemp -d)
openssl req -x509 -newkey rsa:2048 -nodes -subj /CN=localhost -days 3650 -keyout $d/key.pem -out $d/cert.pem 2>/dev/null
for t in root node admin; do echo "indexandsearchserver.ssl.$t.cert.bytes: \"$(base64 -w0 $d/cert.pem)\""; done >> "$DATA_DIR/config/tabsvc.yml"
for t in node admin; do echo "indexandsearchserver.ssl.$t.key.file_bytes: \"$(base64 -w0 $d/key.pem)\""; done >> "$DATA_DIR/config/tabsvc.yml"
rm -r $d
