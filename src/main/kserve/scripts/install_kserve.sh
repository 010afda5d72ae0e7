#!/bin/sh
# Installs KServe from the manifests in KSERVE_YAML_PATH.
set -e
kubectl apply -f "$KSERVE_YAML_PATH"
