/*
 * Hilt module that creates one SocketManager for the whole app, pointed at NetworkModule's
 * BASE_URL so socket and HTTP traffic go to the same server.
 */
package com.example.winca.di;

import com.example.winca.data.socket.SocketManager;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
public final class SocketModule {
  private SocketModule() {
  }

  @Provides
  @Singleton
  public static SocketManager provideSocketManager() {
    return new SocketManager(NetworkModule.BASE_URL);
  }
}
