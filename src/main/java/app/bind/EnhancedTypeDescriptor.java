/*
 * Provides a singleton AnnotationInfo whose getType, getMapping and getSource throw
 * IllegalStateException through fail, so callers can only test for it or print it. getScope
 * delegates to the interface default, and toString returns a fixed label.
 */
package app.bind;

import java.util.Map;

import annotations.AnnotationInfo;

import descriptors.Source;

import kotlin.KotlinNothingValueException;

import scopes.ScopeName;

import types.MetadataPointer;

// Marker annotation: only its presence matters, every other call fails.
public final class EnhancedTypeDescriptor implements AnnotationInfo {
   public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

   public final Void fail() {
      throw new IllegalStateException("No methods should be called on this descriptor. Only its presence matters");
   }

   @Override
   public MetadataPointer getType() {
      this.fail();
      // Unreachable because fail always throws; it only gives the method a terminating statement
      // for its non-void return type.
      throw new KotlinNothingValueException();
   }

   @Override
   public Map getMapping() {
      this.fail();
      throw new KotlinNothingValueException();
   }

   @Override
   public Source getSource() {
      this.fail();
      throw new KotlinNothingValueException();
   }

   @Override
   public ScopeName getScope() {
      return AnnotationInfo.Defaults.scope(this);
   }

   @Override
   public String toString() {
      return "[EnhancedType]";
   }
}
