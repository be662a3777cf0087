/*
 * Holds the root Compose content: a composable lambda created once in a static field, whose body
 * renders a Voyager Navigator that starts on a new HomeScreen. getContent returns that stored
 * lambda, and INSTANCE gives access to the object.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import cafe.adriel.voyager.navigator.NavigatorKt;

import kotlin.Unit;

import com.tc.recordanything.ui.screen.HomeScreen;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class MainActivityComposables {
   public static final MainActivityComposables INSTANCE = new MainActivityComposables();
   /**
    * The key -731674351 matches the one renderContent reports to traceEventStart, so traces line
    * up with this lambda.
    */
   public static Function2 content = ComposableLambdaKt.composableLambdaInstance(-731674351, false,
         (Function2<Composer, Integer, Unit>) (composer, changed) -> renderContent(composer, (int) changed));

   // Root content: a navigator that starts at the home screen.
   public static final Unit renderContent(Composer composer, int changed) {
      // Content runs unless the low two bits of changed equal 2 and the composer is skipping; for
      // example, changed 6 gives 6 & 3 = 2, so a skipping composer goes to skipToGroupEnd.
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-731674351, changed, -1, "com.tc.recordanything.ComposableSingletons$ComposeMainActivityKt.lambda$-731674351.<anonymous> (ComposeMainActivity.kt:25)");
         }

         NavigatorKt.Navigator(new HomeScreen(), null, null, null, null, composer, 0, 30);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   }

   public final Function2 getContent() {
      return content;
   }
}
