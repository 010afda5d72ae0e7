#!/bin/sh
# Prints the host of the Istio ingress gateway.
kubectl -n istio-system get service istio-ingressgateway -o jsonpath='{.status.loadBalancer.ingress[0].ip}'
