/*
 * Stand-in for the Newland OpenAPI's ServiceManager: common type of the managers that wrap the
 * Newland device services (printer, cash drawer, card reader...).
 */
package com.newland.pospp.openapi.manager;

public interface ServiceManager {
}
