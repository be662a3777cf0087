/*
 * Maps each annotation applicability kind to a default qualifier; a null or absent kind returns
 * null.
 */
package sf

import java.util.EnumMap
import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType

class DefaultQualifiers(
    val defaultQualifiers: EnumMap<AnnotationQualifierApplicabilityType, DefaultQualifier>
) {
    fun qualifierFor(type: AnnotationQualifierApplicabilityType?): DefaultQualifier? = defaultQualifiers[type]
}
