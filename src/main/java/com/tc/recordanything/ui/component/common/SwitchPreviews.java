/*
 * Holds a single preview composable as a static lambda whose body draws nothing and only emits
 * optional trace events.
 */
package com.tc.recordanything.ui.component.common;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SwitchPreviews {
    public static final SwitchPreviews INSTANCE = new SwitchPreviews();
    /**
     * The key passed here is the same number later given to traceEventStart for this lambda's
     * trace event.
     */
    public static Function2 iosStyleSwitchPreview = ComposableLambdaKt.composableLambdaInstance(1780244960, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            return previewContent((Composer) composer, ((Integer) changed).intValue());
        }
    });

    public static final Unit previewContent(Composer composer, int changed) {
        // Runs the body unless the low two bits of changed equal 2 and the composer is skipping,
        // in which case the whole group is skipped.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1780244960, changed, -1, "com.tc.recordanything.ui.component.common.ComposableSingletons$IOSStyleSwitchKt.lambda$1780244960.<anonymous> (IOSStyleSwitch.kt:90)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function2 getIosStyleSwitchPreview() {
        return iosStyleSwitchPreview;
    }
}
