#!/bin/sh
# Installs Knative Serving from the manifests in KNATIVE_YAML_PATH.
set -e
kubectl apply -f "$KNATIVE_YAML_PATH"
