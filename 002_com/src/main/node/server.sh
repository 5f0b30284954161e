#!/usr/bin/env bash
# Starts one server of this node in the foreground: backuprestore, siteimportexport, databasemaintenance, filestore,
# gateway, clustercontroller or recommendations (its web server on 19110). Run it after `mvn -B -q package -DskipTests` and
# `mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt`, with ZooKeeper and PostgreSQL on the
# ports of the node settings. Usage: server.sh <service>
# It lays out the service's folders under $ROOT (default target/node/<service>) the way the service's control
# app finds them from -Dservice_dir: services/environment.json, the service's manifest.json, its config folder
# with workgroup.yml (the node settings as YAML, the repository's host and port with them), the gateway's package templates and Apache httpd
# (stubs/apache), the cluster controller's registration.json, the database maintenance service's PostgreSQL programs
# and templates; then runs the server on the node settings. Backup/restore asks the database maintenance service of
# its own layout (ROOT=target/node/backuprestore server.sh databasemaintenance) to verify a backup and to restore.
set -euo pipefail
service=$1
root=$(cd "$(dirname "$0")/../../../.." && pwd)
node=${NODE_DIR:-$root/002_com/src/main/node}
ROOT=$(realpath -m "${ROOT:-$root/target/node/$service}")
svc=$ROOT/services/${service}_0.20241.0
conf=$ROOT/config/${service}_0.20241.0
mkdir -p "$svc" "$conf" "$ROOT"/{cache,crashdumps,data/${service}_0,temp/${service}_0.20241.0,logs/${service}_0}
cat > "$ROOT/services/environment.json" <<JSON
{"clusterId":"cluster1","nodeId":"node1","configName":"tabsvc","roots":{"cache":"$ROOT/cache","configuration":"$ROOT/config",
"crashDump":"$ROOT/crashdumps","data":"$ROOT/data","log":"$ROOT/logs","temp":"$ROOT/temp","installDir":"$ROOT","enableLegacyPaths":false}}
JSON
echo "{\"baseName\":\"$service\",\"displayName\":\"$service\"}" > "$svc/manifest.json"
cp "$node/connections.properties" "$ROOT/services/connections.properties"
grep -v '^#' "$node/connections.properties" | sed 's/=/: /' > "$ROOT/services/connections.yml"
cat "$node/workgroup.properties" "$node/connections.properties" | grep -v '^#' | grep '=' | sed 's/=/: /' > "$conf/workgroup.yml"
# the service's own settings file, as its control app's configure writes it (the migration applicator reads it, and
# the server runs on it)
cat "$node/workgroup.properties" "$node/connections.properties" | grep -v '^#' > "$conf/$service.properties"
# what the settings don't name: the data folders, this run's own under $ROOT/data, and the viz engine's local folder
# (its stand-in's build output, where the native api manager's geocoding start hook reads its data), as webapp.sh gives them
for kv in sos.provider.fileSystem.dir=$ROOT/data/dataengine dataengine.database_dir=$ROOT/data/dataengine \
          wgserver.file_uploads.dir=$ROOT/data/file_uploads vizqlserver.local.dir=$root/target/native/vizqlserver; do
  grep -q "^${kv%%=*}=" "$node/workgroup.properties" && continue
  echo "$kv" >> "$conf/$service.properties"; echo "${kv/=/: }" >> "$conf/workgroup.yml"
done
port() { sed -n "s/^worker0\.$1=//p" "$node/workgroup.properties" | tail -1; }
case $service in
  backuprestore) main=com.elverel.backuprestore.app.BackupRestoreServiceControl; args=run ;;
  siteimportexport) main=com.elverel.siteimportexport.app.SiteImportExportServiceControl; args=run ;;
esac
case $service in
  # their migration applicator reads the repository's migrations from the service's databasemaintenance folder
  # their classes in source form are woven as they load (DbConfig's AspectJ-mode transactions; META-INF/server-aop.xml,
  # and META-INF/aop-ajc.xml, the woven-form classes that the web applications' weaving leaves alone too)
  backuprestore|siteimportexport) mkdir -p "$svc/databasemaintenance"
    agent="--add-opens=java.base/java.lang=ALL-UNNAMED -javaagent:$(tr : '\n' < "$root/target/cp.txt" | grep /aspectjweaver-) -Dorg.aspectj.weaver.loadtime.configuration=META-INF/aop.xml;META-INF/aop-ajc.xml;META-INF/server-aop.xml"
    cp "$root"/target/tab-server-ruby-migrations-latest.jar "$root"/target/workgroup-migrations.jar "$svc/databasemaintenance/"
    # backup/restore's scan also holds the site import/export service: it serves in its own process only
    [ "$service" = siteimportexport ] || echo "siteimportexport.server.disabled: true" >> "$conf/workgroup.yml"
    # the PostgreSQL programs its package bundles (Debian's PostgreSQL 15 here) and the site export and import folders its configure makes
    # (absolute in workgroup.yml, as the import checks that a working folder lies within its own)
    mkdir -p "$svc/pgsql/bin"; (cd "$root" && sed -n 's/^basefilepath\.site_[a-z_.]*=//p' "$node/workgroup.properties" | xargs mkdir -p)
    sed -i "s|^\(basefilepath\.site_[a-z_.]*\): \([^/]\)|\1: $root/\2|" "$conf/workgroup.yml"
    for p in pg_dump pg_dumpall pg_restore pg_isready createdb psql; do ln -sf /usr/lib/postgresql/15/bin/$p "$svc/pgsql/bin/$p"; done
    ln -sf psql "$svc/pgsql/bin/psql.bin" ;;
  # its temporary databases (a backup's verification) run Debian's PostgreSQL 15, as the postgres user when run as root
  databasemaintenance) main=com.elverel.db.maintenance.app.DatabaseMaintenanceService; args=run
    mkdir -p "$svc/databasemaintenance" "$svc/pgsql/bin"; rm -rf "$svc/templates"
    cp "$root"/target/tab-server-ruby-migrations-latest.jar "$root"/target/workgroup-migrations.jar "$svc/databasemaintenance/"
    cp -r "$root/002_com/src/main/package/packages/templates" "$svc/"
    echo "base.deploy.dir: $ROOT/data" >> "$conf/workgroup.yml"
    for p in initdb pg_ctl postgres; do
      if [ "$(id -u)" = 0 ]; then rm -f "$svc/pgsql/bin/$p"
        printf '#!/bin/sh\nchown -R postgres "%s"\nexec runuser -u postgres -- /usr/lib/postgresql/15/bin/%s "$@"\n' "$ROOT/temp/${service}_0.20241.0" $p > "$svc/pgsql/bin/$p"
        chmod +x "$svc/pgsql/bin/$p"
      else ln -sf /usr/lib/postgresql/15/bin/$p "$svc/pgsql/bin/$p"; fi
    done ;;
  filestore) main=com.elverel.tdfs.filestore.app.Main; args= ;;
  gateway) main=com.elverel.gateway.Main; args=
    rm -rf "$svc/templates" "$svc/apache"
    cp -r "$root/002_com/src/main/package/packages/gateway/templates" "$root/stubs/apache" "$svc/" ;;
  # its graph transactions (GraphServiceTransactionHelper) are DbConfig's AspectJ-mode ones: woven as they load, as above
  recommendations) main=com.elverel.recommendations.RecommendationsServerApplication; args=--server.port=19110
    agent="--add-opens=java.base/java.lang=ALL-UNNAMED -javaagent:$(tr : '\n' < "$root/target/cp.txt" | grep /aspectjweaver-) -Dorg.aspectj.weaver.loadtime.configuration=META-INF/aop.xml;META-INF/aop-ajc.xml;META-INF/server-aop.xml" ;;
  # the gateway logs service's port (tsig.logs) when the settings name one; its log configuration writes info to the console
  clustercontroller) main=com.elverel.cluster.controller.app.Main; args= tsig=$(port clustercontroller.tsig.logs.port)
    agent="-Dlog4j.configurationFile=target/classes/com/elverel/cluster/controller/app/log4j2.xml"
    echo "{\"service\":\"clustercontroller\",\"host\":\"localhost\",\"ports\":{\"primary\":$(port clustercontroller.port),\"status\":$(port clustercontroller.status.port)${tsig:+,\"tsig.logs\":$tsig}}}" > "$conf/registration.json" ;;
  *) echo "unknown service $service" >&2; exit 2 ;;
esac
# the native libraries' stand-ins (stubs/native) on the library path
native=$root/target/native
mkdir -p "$native"
for build in "$root"/stubs/native/*/build.sh; do bash "$build" "$native"; done
cd "$root"
exec java ${agent:-} -Dservice_dir="$svc" -Djava.library.path="$native" -Dconfig.properties="file:$conf/$service.properties" \
     -Dconnections.properties="file:$node/connections.properties" -cp "target/classes:$(cat target/cp.txt)" $main $args
