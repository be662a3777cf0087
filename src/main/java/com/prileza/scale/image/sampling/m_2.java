/*
 * Abstract type with no fields or methods; it adds no behavior of its own.
 */
package com.prileza.scale.image.sampling;

public abstract class m_2 {
}
