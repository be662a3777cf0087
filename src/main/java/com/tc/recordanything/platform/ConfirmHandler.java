/*
 * Shows a confirmation, flagged whether required, with a completion callback.
 */
package com.tc.recordanything.platform;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ConfirmHandler {
    void showConfirmation(boolean requiresConfirmation, Function0<Unit> callback);
}
