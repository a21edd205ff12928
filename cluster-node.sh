#!/usr/bin/env bash
# Starts node N (1 or 2) of a two-node cluster on this machine: http://127.0.0.1:1805N/nodeN/ReportServer,
# with its own copy of the web application under target/cluster/nodeN, whose cluster.xml lists both nodes
# on 127.0.0.1 (node N flagged as self, node1 the main service) and whose reportlets/ hold shared.cpt
# (a template with a cache validate time of 30000 ms); its config.xml and datasource.xml name file databases of
# its own under target/cluster/nodeN/platformdb, as an HSQLDB file database is held by one process.
# Usage: bash cluster-node.sh 1   (another shell: 2)
set -eu
cd "$(dirname "$0")"
n=$1
dir=target/cluster/node$n
rm -rf "$dir"
mkdir -p target/cluster
cp -r src/main/webapp "$dir"
sed -i "s#jdbc:hsqldb:file:platformdb/#jdbc:hsqldb:file:$dir/platformdb/#" "$dir"/WEB-INF/resources/{config,datasource}.xml
service() {
  self=false; [ "$1" = "$n" ] && self=true
  echo "  <ClusterService serviceName=\"node$1\" ip=\"127.0.0.1\" port=\"1805$1\" webAppName=\"node$1\" self=\"$self\"/>"
}
{
  echo '<?xml version="1.0" encoding="UTF-8"?>'
  echo '<ClusterConfig useCluster="true" useShare="true">'
  service 1
  service 2
  echo '</ClusterConfig>'
} > "$dir/WEB-INF/resources/cluster.xml"
mkdir -p "$dir/WEB-INF/reportlets"
cat > "$dir/WEB-INF/reportlets/shared.cpt" <<'XML'
<WorkBook><ReportWebAttr cacheValidateTime="30000"/><Report><C c="0" r="0" v="Shared"/></Report></WorkBook>
XML
exec mvn jetty:run -Djetty.http.port=1805$n -Djetty.contextPath=/node$n -Dmaven.war.src="$dir"
