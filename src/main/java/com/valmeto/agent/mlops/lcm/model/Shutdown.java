package com.valmeto.agent.mlops.lcm.model;

/**
 * The body of POST /lcm/shutdown. It carries nothing that the app reads.
 */
public class Shutdown {
}
