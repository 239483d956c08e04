/*
 * Declares the hook through which a component fills in a LocationService instance.
 */
package com.example.winca.service;

public interface LocationService_GeneratedInjector {
  void injectLocationService(LocationService locationService);
}
