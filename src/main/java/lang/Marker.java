/*
 * Annotation with no elements; lacking a Retention, it defaults to class-file retention.
 */
package lang;

public @interface Marker {
}
