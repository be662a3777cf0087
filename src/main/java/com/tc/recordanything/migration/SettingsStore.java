package com.tc.recordanything.migration;

import ge.c_2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface SettingsStore {
  Object getValue(String key, c_2 continuation);

  /**
   * Both variants take a default value plus a block; which one runs depends on the implementation.
   */
  Object getOrPut(String key, String defaultValue, Function2 block, c_2 continuation);

  Object getOrPutWith(String key, String defaultValue, Function3 block, c_2 continuation);

  Object remove(String key, c_2 continuation);
}
