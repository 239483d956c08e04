/*
 * Hilt module that binds the VehicleRepository interface to VehicleRepositoryImpl in the singleton
 * component, so injecting the interface yields the implementation.
 */
package com.example.winca.di;

import com.example.winca.data.VehicleRepository;
import com.example.winca.data.VehicleRepositoryImpl;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@Module
@InstallIn(SingletonComponent.class)
public abstract class RepositoryModule {
  @Binds
  public abstract VehicleRepository bindVehicleRepository(VehicleRepositoryImpl impl);
}
