/*
 * Stand-in for the Newland OpenAPI's card reader manager type (the magnetic and M1 card reader
 * managers are built on it).
 */
package com.newland.pospp.openapi.manager;

public interface INewlandCardReaderManager extends ServiceManager {
}
