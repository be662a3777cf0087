/*
 * Puts a tab row above the content of the chosen tab. Only the selected tab's composable is in the
 * composition at any time. Both view models are injected once in Content and passed down. The
 * export tab gets the backup model, and the import tab gets both models and the scaffold's toast
 * state.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.presenter.viewmodel.BackupViewModel
import com.tc.recordanything.presenter.viewmodel.ImportViewModel
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.dataimport.ExportTabContent
import com.tc.recordanything.ui.component.dataimport.ImportTabContent
import org.koin.compose.koinInject

/**
 * 数据备份: two tabs, 备份导出 (ExportTabContent) and 数据导入 (ImportTabContent). The view models
 * come from Koin and live as long as this screen's composition.
 */
class BackupRestoreScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow requires a Voyager Navigator above this screen; back pops it.
        val navigator = LocalNavigator.currentOrThrow
        val backupViewModel: BackupViewModel = koinInject()
        val importViewModel: ImportViewModel = koinInject()
        // rememberSaveable keeps the index across recreation, such as a configuration change.
        // Index 0 is export and 1 is import, and both the tabs and the branch below rely on these
        // two values.
        var tab by rememberSaveable { mutableIntStateOf(0) }

        // The toast state from the scaffold is handed to the import tab only.
        SafeTopScaffold(title = "数据备份", onBack = { navigator.pop() }) { padding, toastState ->
            Column(Modifier.fillMaxSize().padding(padding)) {
                TabRow(selectedTabIndex = tab, containerColor = AppColors.background) {
                    Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("备份导出") })
                    Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("数据导入") })
                }
                // Switching tabs removes the other tab's composable, so state it only remembers
                // locally is lost. State held in the view models stays.
                if (tab == 0) ExportTabContent(backupViewModel)
                else ImportTabContent(backupViewModel, importViewModel, toastState)
            }
        }
    }
}
