#!/usr/bin/env bash
# Stand-in for the agent core's launcher: builds the app, lays out an agent home under
# target/agent as the agent core would, starts the stand-in servers, runs the app in the
# foreground and ends the stand-ins when it ends.
#
#   bash stubs/agentcore/start.sh [port] [KEY=VALUE ...]
#
# port: 0 (the default) lets the app choose a random one. Each KEY=VALUE is a line of the app's
# application settings (INTERACT_WITH_ATSCALE=false, KUBECONFIG=..., ...). The environment
# chooses the rest:
#   SERVERLESS=true|false (false)    the agent's InfaAgent.ServerlessAgent
#   SUPPORTED_APPS (Model_Serve=1.0,AtScale_Server=2.0)    the agent's supported apps list
#   CLUSTERS_FILE    the clusters that the AtScale stand-in answers; by default one RUNNING
#                    cluster, cluster-1
#   MLOPS_PORT (18500), ATSCALE_PORT (18443), GATEWAY_PORT (18580)    the stand-in servers' ports
# The stand-ins' output goes to target/agent/logs. The stand-in cluster keeps its objects in
# target/agent/cluster; target/agent/kubeconfig.yaml is a kubeconfig for it, as is the one at the
# path that the app derives from the AtScale app for each cluster.
set -euo pipefail
CLUSTERS_FILE=${CLUSTERS_FILE:+$(realpath "$CLUSTERS_FILE")}
cd "$(dirname "$0")/../.."
ROOT=$PWD
PORT=${1:-0}
shift || true
MLOPS_PORT=${MLOPS_PORT:-18500}
ATSCALE_PORT=${ATSCALE_PORT:-18443}
export STUB_GATEWAY_PORT=${GATEWAY_PORT:-18580}

mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
	-DincludeScope=runtime
CP="$ROOT/target/classes:$(cat target/classpath.txt)"

AGENT=$ROOT/target/agent
CONF=$AGENT/apps/agentcore/conf
export APP_DIR=$AGENT/apps/Model_Serve
export APP_CURRENT_VER=1.0
VERSION_DIR=$APP_DIR/$APP_CURRENT_VER
export STUB_CLUSTER_DIR=$AGENT/cluster
export PATH=$ROOT/stubs/cluster:$PATH
run_app() {
	printf '%s\n' "$@" > "$VERSION_DIR/conf/application.ini"
	java -Djdk.net.hosts.file="$AGENT/hosts" -cp "$CP" com.valmeto.agent.mlops.app.AppManager "$PORT"
}
# a fresh agent home for each start; while an app that a launcher started still runs from it, the
# home, its stand-ins and their logs stay, and only the app runs again
if [ -f "$AGENT/launcher.pid" ] && kill -0 "$(cat "$AGENT/launcher.pid")" 2>/dev/null; then
	run_app "$@"
	exit
fi
rm -rf "$AGENT"
mkdir -p "$CONF" "$VERSION_DIR/conf" "$AGENT/logs" "$AGENT/atscale"
echo $$ > "$AGENT/launcher.pid"

# the AtScale app's certificate, and the agent's trust store that holds it
keytool -genkeypair -keystore "$AGENT/atscale/keystore.p12" -storepass changeit -alias atscale \
	-keyalg RSA -dname CN=localhost -ext SAN=dns:localhost -validity 30 2>/dev/null
keytool -exportcert -keystore "$AGENT/atscale/keystore.p12" -storepass changeit -alias atscale \
	-file "$AGENT/atscale/atscale.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$CONF/truststore.p12" -storepass changeit -alias atscale \
	-file "$AGENT/atscale/atscale.cer" 2>/dev/null

cat > "$CONF/infaagent.ini" <<SETTINGS
InfaAgent.AgentDir=$AGENT
InfaAgent.ServerlessAgent=${SERVERLESS:-false}
InfaAgent.AgentId=agent-1
InfaAgent.OrgId=org-1
InfaAgent.Endpoint=http://pod.mlops.test:$MLOPS_PORT
InfaAgent.TrustStore=$CONF/truststore.p12
InfaAgent.TrustStorePassword=changeit
ATSCALEAGENT_APP_PORT=$ATSCALE_PORT
SETTINGS
echo "${SUPPORTED_APPS:-Model_Serve=$APP_CURRENT_VER,AtScale_Server=2.0}" > "$CONF/supported_apps_list.csv"
if [ -n "$CLUSTERS_FILE" ]; then
	cp "$CLUSTERS_FILE" "$AGENT/atscale/clusters.json"
else
	echo '{"c1": {"clusterInstanceId": "cluster-1", "state": "RUNNING"}}' > "$AGENT/atscale/clusters.json"
fi
# the kserve folder at KSERVE_DIR, and kubeconfigs for the stand-in cluster
cp -r "$ROOT/src/main/kserve" "$VERSION_DIR/kserve"
kubeconfig() {
	mkdir -p "${1%/*}"
	printf 'apiVersion: v1\nkind: Config\nclusters:\n- name: stand-in\n  cluster:\n    server: file://%s\n' \
		"$STUB_CLUSTER_DIR" > "$1"
}
kubeconfig "$AGENT/kubeconfig.yaml"
ATSCALE_VERSION=$(tr ',' '\n' < "$CONF/supported_apps_list.csv" | sed -n 's/^AtScale_Server=//p')
for id in $(grep -o '"clusterInstanceId": *"[^"]*"' "$AGENT/atscale/clusters.json" | sed 's/.*"\([^"]*\)"$/\1/'); do
	kubeconfig "$AGENT/$ATSCALE_VERSION/ccs_home/$id/.kube/kubeconfig.yaml"
done
# the cloud endpoint and its "-dsml" name resolve to this machine, for the app's JVM alone
echo "127.0.0.1 localhost pod.mlops.test pod-dsml.mlops.test" > "$AGENT/hosts"

STAND_INS=
trap 'kill $STAND_INS 2>/dev/null' EXIT
trap 'exit 130' INT TERM
java "$ROOT/stubs/mlops/MLOpsService.java" "$MLOPS_PORT" > "$AGENT/logs/mlops.log" 2>&1 &
STAND_INS="$STAND_INS $!"
java "$ROOT/stubs/atscale/AtScaleServer.java" "$ATSCALE_PORT" "$AGENT/atscale/keystore.p12" changeit \
	"$AGENT/atscale/clusters.json" > "$AGENT/logs/atscale.log" 2>&1 &
STAND_INS="$STAND_INS $!"
mkdir -p "$STUB_CLUSTER_DIR"
java -cp "$CP" "$ROOT/stubs/gateway/IngressGateway.java" "$STUB_GATEWAY_PORT" "$STUB_CLUSTER_DIR" \
	> "$AGENT/logs/gateway.log" 2>&1 &
STAND_INS="$STAND_INS $!"

run_app "$@"
