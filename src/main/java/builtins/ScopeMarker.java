/*
 * Marker interface that only extends Scope and adds no members of its own.
 */
package builtins;

import descriptors.Scope;

public interface ScopeMarker extends  Scope {
}
