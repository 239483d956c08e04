/*
 * Injection entry point for App, implemented by the root component SingletonC.
 */
package com.example.winca;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
