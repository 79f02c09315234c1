/*
 * Stand-in for the com.thingmagic reader library (no registry serves it): the air protocols. The
 * simulated tags are all Gen2.
 */
package com.thingmagic;

public enum TagProtocol {
    GEN2, ISO180006B
}
