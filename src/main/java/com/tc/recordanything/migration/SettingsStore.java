/*
 * Declares four continuation-taking operations keyed by string; the two getOrPut variants also
 * take a default value and a callback of two or three parameters.
 */
package com.tc.recordanything.migration;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public interface SettingsStore {
  Object getValue(String key, Continuation continuation);

  Object getOrPut(String key, String defaultValue, Function2 block, Continuation continuation);

  Object getOrPutWith(String key, String defaultValue, Function3 block, Continuation continuation);

  Object remove(String key, Continuation continuation);
}
