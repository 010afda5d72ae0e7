#!/bin/sh
# Installs cert-manager from the manifests in CERT_MGR_YAML_PATH.
set -e
kubectl apply -f "$CERT_MGR_YAML_PATH"
