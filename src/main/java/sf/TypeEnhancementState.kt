/*
 * Bundles the JSR-305 settings with a per-annotation report-level lookup, and precomputes whether
 * JSR-305 handling is switched off entirely.
 */
package sf

import lang.KotlinVersion
import gg.FqName
import kotlin.reflect.jvm.internal.impl.load.java.ReportLevel

class TypeEnhancementState(
    val jsr305: Jsr305Settings,
    val getReportLevelForAnnotation: (FqName) -> ReportLevel,
) {
    /**
     * Computed once at construction, so the lookup function is called immediately and must already
     * work.
     */
    val isIgnored: Boolean =
        jsr305.isIgnoreAll || getReportLevelForAnnotation(jsr305Annotation) == ReportLevel.IGNORE

    override fun toString() =
        "JavaTypeEnhancementState(" +
                "jsr305=$jsr305, " +
                "getReportLevelForAnnotation=$getReportLevelForAnnotation" +
                ")"

    companion object {
        /**
         * Both settings derive from the same Kotlin version.
         */
        fun create(
            kotlinVersion: KotlinVersion
        ) = TypeEnhancementState(
            jsr305 = jsr305Settings(kotlinVersion),
            getReportLevelForAnnotation = { reportLevelFor(it, kotlinVersion) }
        )
    }
}
