#!/usr/bin/env bash
# Starts one web application (vizportal, vizqlserver, backgrounder, dataserver) in Tomcat 9 with its WAR
# (target/<app>.war) and this node's settings, in the foreground. Run it after
# `mvn -B -q package -DskipTests`, which makes the WARs and unpacks Tomcat 9 into target/.
# Usage: webapp.sh <app> <http port> [shutdown port, default http port + 1]
# Tomcat's folders for the run are under $CATALINA_BASE (default target/tomcat/<app>); Tomcat binds loopback.
# The settings are NODE_DIR/workgroup.properties and NODE_DIR/connections.properties (default: this folder).
set -euo pipefail
app=$1
port=$2
shutdown=${3:-$((port + 1))}
root=$(cd "$(dirname "$0")/../../../.." && pwd)
node=${NODE_DIR:-$root/002_com/src/main/node}
home=$root/target/apache-tomcat-9.0.83
base=${CATALINA_BASE:-$root/target/tomcat/$app}
native=$root/target/native

mkdir -p "$base"/conf "$base"/logs "$base"/temp "$base"/webapps "$base"/work "$native"
cp "$home"/conf/web.xml "$home"/conf/logging.properties "$home"/conf/catalina.properties "$base"/conf/
cat > "$base"/conf/server.xml <<XML
<Server port="$shutdown" address="127.0.0.1" shutdown="SHUTDOWN">
  <Service name="Catalina">
    <Connector port="$port" address="127.0.0.1" protocol="HTTP/1.1" connectionTimeout="20000"/>
    <Engine name="Catalina" defaultHost="localhost">
      <Host name="localhost" appBase="webapps" unpackWARs="true" autoDeploy="false"/>
    </Engine>
  </Service>
</Server>
XML
# the service layout the programs find from -Dservice_dir: $base/services/environment.json (the node's roots under
# $base) and $base/services/<app>_0.<version>/manifest.json
services=$base/services
service=$services/${app}_0.20241.0
mkdir -p "$service" "$base"/data "$base"/cache "$base"/crashdumps "$base"/config
cat > "$services"/environment.json <<JSON
{"clusterId":"cluster1","nodeId":"node1","configName":"tabsvc",
 "roots":{"cache":"$base/cache","configuration":"$base/config","crashDump":"$base/crashdumps","data":"$base/data",
          "log":"$base/logs","temp":"$base/temp","installDir":"$base","enableLegacyPaths":false}}
JSON
echo "{\"baseName\":\"$app\",\"displayName\":\"$app\"}" > "$service"/manifest.json
cp "$node"/connections.properties "$services"/connections.properties

rm -rf "$base/webapps/$app" "$base/webapps/$app.war"
cp "$root/target/$app.war" "$base/webapps/"
# the native engines' stand-ins (stubs/native) on the library path
for build in "$root"/stubs/native/*/build.sh; do bash "$build" "$native"; done

# an app that ships META-INF/aop.xml has its classes in source form woven at load (AspectJ advice mode): the AspectJ agent
agent=
if [ -f "$root/002_com/src/main/webapp/$app/WEB-INF/classes/META-INF/aop.xml" ]; then
  unzip -q -o -j "$root/target/$app.war" 'WEB-INF/lib/aspectjweaver-*.jar' -d "$base/agent"
  agent="-javaagent:$(ls "$base"/agent/aspectjweaver-*.jar)"
fi

export CATALINA_HOME=$home CATALINA_BASE=$base
# process_type: the program this process runs (the node settings are shared); vizqlserver.local.dir: the viz engine's
# local folder, its stand-in's build output; the data folders that the settings don't name: this run's own, under $base/data;
# the keystores the asset keys are wrapped with: the service's own (<configuration>/tabsvc/keystores), its first master key
data=
for kv in sos.provider.fileSystem.dir=$base/data/dataengine dataengine.database_dir=$base/data/dataengine wgserver.file_uploads.dir=$base/data/file_uploads \
    service.keystores.dir=$base/config/tabsvc/keystores crypto.master.active_key_id=1; do
  grep -q "^${kv%%=*}=" "$node/workgroup.properties" || data="$data -D$kv"
done
# the Kerberos sign-in's realm lookup (kerberos/KerberosConfig) uses sun.security.krb5, exported to it as at compile time
krb5="--add-exports=java.security.jgss/sun.security.krb5=ALL-UNNAMED"
export CATALINA_OPTS="$krb5 -Dservice_dir=$service -Dprocess_type=$app -Dvizqlserver.local.dir=$native/vizqlserver $data -Dconfig.properties=file:$node/workgroup.properties -Dconnections.properties=file:$node/connections.properties -Djava.library.path=$native $agent ${CATALINA_OPTS:-}"
exec "$home/bin/catalina.sh" run
