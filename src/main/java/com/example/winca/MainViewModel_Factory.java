/*
 * Creates MainViewModel instances from a VehicleRepository provider and a SocketManager provider.
 * The stored providers are resolved only when get is called.
 */
package com.example.winca;

import com.example.winca.data.VehicleRepository;
import com.example.winca.data.socket.SocketManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<VehicleRepository> vehicleRepositoryProvider;

  private final Provider<SocketManager> socketManagerProvider;

  public MainViewModel_Factory(Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<SocketManager> socketManagerProvider) {
    this.vehicleRepositoryProvider = vehicleRepositoryProvider;
    this.socketManagerProvider = socketManagerProvider;
  }

  /**
   * Calls both providers again on every call, so each call builds a new MainViewModel. Whether the
   * dependencies are shared depends on how the providers scope them.
   */
  @Override
  public MainViewModel get() {
    return newInstance(vehicleRepositoryProvider.get(), socketManagerProvider.get());
  }

  /**
   * Wraps the providers without resolving them, so building the factory creates no dependencies.
   */
  public static MainViewModel_Factory create(
      Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<SocketManager> socketManagerProvider) {
    return new MainViewModel_Factory(vehicleRepositoryProvider, socketManagerProvider);
  }

  /**
   * Builds the view model straight from already resolved dependencies, bypassing the providers.
   */
  public static MainViewModel newInstance(VehicleRepository vehicleRepository,
      SocketManager socketManager) {
    return new MainViewModel(vehicleRepository, socketManager);
  }
}
