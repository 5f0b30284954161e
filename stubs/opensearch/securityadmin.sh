#!/bin/sh
# Stand-in for tools/securityadmin.sh of OpenSearch's security plugin (the engine, stubs/bin/engine, can't be had here):
# takes the arguments that the index and search server's control app writes into run-securityadmin (-cert, -key,
# -cacert, -cd DIR or -migrate DIR, -p PORT), checks that the certificates and key are readable PEM files and that the
# -cd folder holds the security configuration, and names each file it would upload; exit 1 with what is wrong otherwise.
while [ $# -gt 0 ]; do
  case "$1" in
    -cert|-key|-cacert) grep -q -- '-----BEGIN' "$2" 2>/dev/null || { echo "ERR: $1 $2 is not a readable PEM file"; exit 1; }; shift;;
    -cd) ls "$2"/*.yml >/dev/null 2>&1 || { echo "ERR: no security configuration in $2"; exit 1; }
         for f in "$2"/*.yml; do echo "Will update '$(basename "$f" .yml)' with $f"; done; shift;;
    -migrate|-p) shift;;
  esac
  shift
done
echo "Done with success"
