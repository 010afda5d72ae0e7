#!/bin/sh
# Keeps the credentials of the private Docker registry, DOCKER_USER and DOCKER_PASS, as a
# secret that model servers pull their images with.
set -e
kubectl apply -f - <<MANIFEST
apiVersion: v1
kind: Secret
metadata:
  name: docker-registry
  namespace: default
type: kubernetes.io/basic-auth
stringData:
  username: "$DOCKER_USER"
  password: "$DOCKER_PASS"
MANIFEST
