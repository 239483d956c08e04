/*
 * Fills the injected fields of an existing LocationService from three providers held since
 * construction. injectMembers asks each provider for a value and passes it to a static setter that
 * assigns the matching field directly, so those fields must be reachable from this package. The
 * static setters can also be called on their own with values already in hand.
 */
package com.example.winca.service;

import com.example.winca.data.VehicleRepository;
import com.example.winca.data.dao.LocationDataDAO;
import com.example.winca.data.socket.SocketManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocationService_MembersInjector implements MembersInjector<LocationService> {
  // Held without calling get, so no dependency is looked up until injectMembers runs.
  private final Provider<SocketManager> socketManagerProvider;

  private final Provider<LocationDataDAO> locationDataDAOProvider;

  private final Provider<VehicleRepository> vehicleRepositoryProvider;

  public LocationService_MembersInjector(Provider<SocketManager> socketManagerProvider,
      Provider<LocationDataDAO> locationDataDAOProvider,
      Provider<VehicleRepository> vehicleRepositoryProvider) {
    this.socketManagerProvider = socketManagerProvider;
    this.locationDataDAOProvider = locationDataDAOProvider;
    this.vehicleRepositoryProvider = vehicleRepositoryProvider;
  }

  public static MembersInjector<LocationService> create(
      Provider<SocketManager> socketManagerProvider,
      Provider<LocationDataDAO> locationDataDAOProvider,
      Provider<VehicleRepository> vehicleRepositoryProvider) {
    return new LocationService_MembersInjector(socketManagerProvider, locationDataDAOProvider, vehicleRepositoryProvider);
  }

  // Calls get on each provider once per call, in the order socket manager, DAO, repository;
  // injecting the same instance twice overwrites its fields with whatever the providers return at
  // that time.
  @Override
  public void injectMembers(LocationService instance) {
    injectSocketManager(instance, socketManagerProvider.get());
    injectLocationDataDAO(instance, locationDataDAOProvider.get());
    injectVehicleRepository(instance, vehicleRepositoryProvider.get());
  }

  public static void injectSocketManager(LocationService instance, SocketManager socketManager) {
    instance.socketManager = socketManager;
  }

  public static void injectLocationDataDAO(LocationService instance,
      LocationDataDAO locationDataDAO) {
    instance.locationDataDAO = locationDataDAO;
  }

  public static void injectVehicleRepository(LocationService instance,
      VehicleRepository vehicleRepository) {
    instance.vehicleRepository = vehicleRepository;
  }
}
