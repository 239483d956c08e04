package com.example.winca;

/**
 * Implemented by ActivityC to inject MainActivity.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
