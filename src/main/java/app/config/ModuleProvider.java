/*
 * Declares one accessor through which implementers hand out a Module.
 */
package app.config;

import modules.Module;

public interface ModuleProvider {
  Module getModule();
}
