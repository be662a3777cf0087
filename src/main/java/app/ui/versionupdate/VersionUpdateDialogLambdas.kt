/*
 * Holds the version update dialog's content lambdas as fields of a singleton object, so each is
 * created once and every use gets the same instance. The three RowScope lambdas fit row-shaped
 * slots such as button content. Their labels come from stringResource, so they follow the current
 * resources.
 */
package app.ui.versionupdate

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.resources.DrawableResourceScope
import app.resources.StringResourceScope
import app.resources.launcherIcon
import app.resources.version_update_btn_ignore
import app.resources.version_update_btn_later
import app.resources.version_update_btn_update
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Static composable lambdas used by the version update dialog.
 */
internal object VersionUpdateDialogLambdas {
    /**
     * Shows the launcher icon at 56dp with 12dp rounded corners; size comes before clip so the
     * rounding fits the final bounds. A null contentDescription marks the icon as decorative to
     * accessibility services.
     */
    val imageLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(DrawableResourceScope.launcherIcon),
            contentDescription = null,
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(12.dp))
        )
    }
    /**
     * The copy keeps the theme's titleMedium and overrides only the weight to bold.
     */
    val buttonTitleLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(StringResourceScope.version_update_btn_update),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
    }
    /**
     * A fixed grey that ignores the theme, lighter than the one on the later label.
     */
    val firstTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(StringResourceScope.version_update_btn_ignore),
            color = Color(0xFF9E9E9E),
            style = MaterialTheme.typography.bodyMedium
        )
    }
    /**
     * A darker fixed grey than the ignore label, so this option stands out more.
     */
    val secondTextButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(StringResourceScope.version_update_btn_later),
            color = Color(0xFF757575),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
