/*
 * Exposes a config object and a Loader; reset does nothing unless an implementer overrides it.
 */
package app.config;

import modules.Loader;

public interface Configurable {
  Object getConfig();

  Loader getLoader();

  default void reset() {}
}
