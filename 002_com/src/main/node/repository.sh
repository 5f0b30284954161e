#!/usr/bin/env bash
# Makes a fresh repository through the database maintenance service: lays out its service folder under ROOT
# (default target/node), starts the service (its control app's "run"), calls createRolesAndDatabases and
# applyMigrations over Thrift (repository.jsh), then stops the service. Run from the worktree after
# "mvn -B -q package -DskipTests" and "mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt".
# The settings are NODE_DIR/workgroup.properties and NODE_DIR/connections.properties (default: this folder).
set -euo pipefail
cd "$(dirname "$0")/../../../.."
NODE=${NODE_DIR:-002_com/src/main/node}
ROOT=$(realpath -m "${1:-target/node}")
SVC=$ROOT/services/databasemaintenance_0.20241.0
CONF=$ROOT/config/databasemaintenance_0.20241.0
mkdir -p "$SVC/databasemaintenance" "$CONF" "$ROOT"/{cache,crashdumps,data,logs,temp}
cat > "$ROOT/services/environment.json" <<JSON
{"clusterId":"cluster1","nodeId":"node1","configName":"tabsvc","roots":{"cache":"$ROOT/cache","configuration":"$ROOT/config",
"crashDump":"$ROOT/crashdumps","data":"$ROOT/data","log":"$ROOT/logs","temp":"$ROOT/temp","installDir":"$ROOT","enableLegacyPaths":false}}
JSON
echo '{"baseName":"databasemaintenance","displayName":"Database Maintenance"}' > "$SVC/manifest.json"
cp $NODE/connections.properties "$ROOT/services/connections.properties"
cp target/tab-server-ruby-migrations-latest.jar target/workgroup-migrations.jar "$SVC/databasemaintenance/"
# The service's settings: the node's settings, as properties (what its migrations read) and as workgroup.yml
# (what its database instances read).
cat $NODE/workgroup.properties $NODE/connections.properties | grep -v '^#' > "$CONF/databasemaintenance.properties"
{ sed 's/=/: /' "$CONF/databasemaintenance.properties"; echo "base.deploy.dir: $ROOT/data"; } > "$CONF/workgroup.yml"
CP=target/classes:$(cat target/cp.txt)
PORT=$(sed -n 's/^databasemaintenance.port=//p' $NODE/workgroup.properties)
java -Dservice_dir="$SVC" -Dconfig.properties=file:$NODE/workgroup.properties \
     -Dconnections.properties=file:$NODE/connections.properties -cp "$CP" \
     com.elverel.db.maintenance.app.DatabaseMaintenanceService run > "$ROOT/logs/databasemaintenance.out" 2>&1 &
SERVICE=$!
trap 'kill $SERVICE' EXIT
for i in $(seq 120); do
  (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
  kill -0 $SERVICE || { tail -20 "$ROOT/logs/databasemaintenance.out"; exit 1; }
  sleep 1
done
jshell -q -R-Ddatabasemaintenance.port=$PORT --class-path "$CP" 002_com/src/main/node/repository.jsh
