#!/usr/bin/env bash
# Stand-in for the agent core's launcher: builds the app, lays out an agent home under
# target/agent as the agent core would, and runs the app in the foreground.
#
#   bash stubs/agentcore/start.sh [port] [KEY=VALUE ...]
#
# port: 0 (the default) lets the app choose a random one. Each KEY=VALUE is a line of the app's
# application settings. The environment chooses the rest:
#   SERVERLESS=true|false (false)       the agent's InfaAgent.ServerlessAgent
#   SUPPORTED_APPS (Model_Serve=1.0,AtScale_Server=2.0)   the agent's supported apps list
set -euo pipefail
cd "$(dirname "$0")/../.."
ROOT=$PWD
PORT=${1:-0}
shift || true

mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
	-Dmdep.includeScope=runtime
CP="$ROOT/target/classes:$(cat target/classpath.txt)"

AGENT=$ROOT/target/agent
CONF=$AGENT/apps/agentcore/conf
export APP_DIR=$AGENT/apps/Model_Serve
export APP_CURRENT_VER=1.0
VERSION_DIR=$APP_DIR/$APP_CURRENT_VER
# a fresh agent home for each start, unless an app still runs from it
if ! { [ -f "$VERSION_DIR/tomcat.pid" ] && kill -0 "$(cat "$VERSION_DIR/tomcat.pid")" 2>/dev/null; }; then
	rm -rf "$AGENT"
fi
mkdir -p "$CONF" "$VERSION_DIR/conf"

cat > "$CONF/infaagent.ini" <<SETTINGS
InfaAgent.AgentDir=$AGENT
InfaAgent.ServerlessAgent=${SERVERLESS:-false}
InfaAgent.AgentId=agent-1
InfaAgent.OrgId=org-1
SETTINGS
echo "${SUPPORTED_APPS:-Model_Serve=$APP_CURRENT_VER,AtScale_Server=2.0}" > "$CONF/supported_apps_list.csv"
printf '%s\n' "$@" > "$VERSION_DIR/conf/application.ini"

java -cp "$CP" com.valmeto.agent.mlops.app.AppManager "$PORT"
