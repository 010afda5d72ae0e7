#!/bin/sh
# Installs Istio with istioctl, from ISTIO_BINARY_PATH when it holds one.
set -e
PATH="$ISTIO_BINARY_PATH:$PATH" istioctl install -y
