#!/bin/sh
# Prints the HTTP port of the Istio ingress gateway.
kubectl -n istio-system get service istio-ingressgateway -o jsonpath='{.spec.ports[?(@.name=="http2")].port}'
