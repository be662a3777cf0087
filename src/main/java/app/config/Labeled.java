/*
 * Base class with public mutable name and description fields, read through final getters.
 */
package app.config;

public abstract class Labeled {
  public String name;

  public String description;

  public final String getName() {
    return name;
  }

  public final String getDescription() {
    return description;
  }
}
