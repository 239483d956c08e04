/*
 * Hilt module that builds one Retrofit ApiService for the app, using Gson to convert JSON bodies.
 */
package com.example.winca.di;

import com.example.winca.data.ApiService;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
@InstallIn(SingletonComponent.class)
public final class NetworkModule {
  /**
   * The car-tracking server, for both HTTP and the socket.
   */
  public static final String BASE_URL = "http://127.0.0.1:3000/";

  private NetworkModule() {
  }

  /**
   * Retrofit needs the base URL to end in a slash so the relative paths in ApiService resolve
   * under it; SocketModule reuses the same constant, so HTTP and socket traffic reach one server.
   */
  @Provides
  @Singleton
  public static ApiService provideApiService() {
    return new Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService.class);
  }
}
