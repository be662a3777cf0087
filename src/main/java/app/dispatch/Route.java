/*
 * Abstract subtype of RouteBase that adds no members of its own.
 */
package app.dispatch;

public abstract class Route extends RouteBase {}
