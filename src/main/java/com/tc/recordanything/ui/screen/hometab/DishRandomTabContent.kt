/*
 * Renders a random-dish picker tab that reads several StateFlows from DishRandomViewModel and
 * shows one of three bodies: a loading spinner, an empty-state message, or the current dish card
 * with spin and add-to-cart buttons. A header shows the dish count and a cart badge that opens
 * DishCartScreen, and a filter row lists the selected categories with a dialog for adding more.
 * The dialog's visibility is a local MutableState that is passed to small helper functions, and
 * every other user action is forwarded to the view model. Two effects run alongside the layout: a
 * delayed refresh on resume, and a toast that consumes the view model's pending message.
 */
package com.tc.recordanything.ui.screen.hometab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.presenter.viewmodel.CategoryDataManager
import com.tc.recordanything.presenter.viewmodel.DishRandomViewModel
import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.rememberLifecycleEvent
import com.tc.recordanything.ui.component.common.ToastState
import com.tc.recordanything.ui.component.common.categorydialog.CategoryChooserDialog
import com.tc.recordanything.ui.screen.DishCartScreen
import com.tc.recordanything.util.log.LogUtil
import app.ui.versionupdate.DishDisplayCard
import app.resources.Drawables
import app.resources.categoryListIcon
import app.resources.closeButtonIcon
import app.resources.shoppingCartAddIcon
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource

@Composable
fun DishRandomTabContent(
    vm: DishRandomViewModel,
    toastState: ToastState
) {
    // This runs on every recomposition, not once per visit, because it sits directly in the
    // composable body.
    LogUtil.debug("DishRandomTabContent", "进入随机抽菜品Tab")

    val navigator = LocalNavigator.currentOrThrow
    val uiState by vm.uiState.collectAsState()
    val spinning by vm.spinning.collectAsState()
    val currentIndex by vm.currentIndex.collectAsState()
    val cartCount by vm.cartCount.collectAsState()
    val allDishes by vm.filteredDishes.collectAsState()
    val catPairs by vm.categoryPairs.collectAsState()
    // remember keeps the first flow reference read from CategoryDataManager, so recomposition does
    // not hand collectAsState a different flow object.
    val categoriesFlow = remember { CategoryDataManager.categoriesFlow }
    // The empty initial list keeps the category dialog closed until the first real emission
    // arrives.
    val allCats by categoriesFlow.collectAsState(initial = emptyList())
    // Starts as null, and the dialog condition below stays false until an index arrives.
    val indexes by CategoryDataManager.categoryIndexFlow.collectAsState(initial = null)
    // getOrNull yields null for an out-of-range index (for example index 5 with 3 dishes), and a
    // null item disables the add-to-cart box. The value is recomputed only when currentIndex or
    // allDishes changes.
    val item = remember(currentIndex, allDishes) { allDishes.getOrNull(currentIndex) }
    val dishCount = allDishes.size
    // This is plain remember state, so it resets to false whenever this composable leaves and
    // re-enters composition.
    val isFilterExpanded = remember { mutableStateOf(false) }
    val lifecycleEvent = rememberLifecycleEvent(tag = "DishRandomTabContent")
    // The effect is keyed on the latest lifecycle event. A new event cancels the running
    // coroutine, so if another event arrives within the 300 ms delay after ON_RESUME, that refresh
    // is dropped.
    LaunchedEffect(lifecycleEvent) {
        if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
            LogUtil.debug("DishRandomTabContent", "页面恢复，触发菜品数据刷新")
            delay(300)
            vm.refreshDishItems()
        }
    }
    // The effect re-runs only when showToast changes value. The message reads toastMessage first
    // and falls back to errorMessage. The toast type is ERROR whenever errorMessage is non-null,
    // even if toastMessage supplied the text.
    LaunchedEffect(uiState.showToast) {
        val state = uiState
        if (state.showToast) {
            val message = state.toastMessage ?: state.errorMessage
            message?.let { msg ->
                val type = if (state.errorMessage != null) {
                    ToastState.ToastType.ERROR
                } else {
                    ToastState.ToastType.SUCCESS
                }
                // The toast is shown for 3000 ms. clearMessage runs only when there was a message
                // to show.
                toastState.show(msg, type, 3000L)
                vm.clearMessage()
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = "今天吃什么？",
                    color = AppColors.textPrimary,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold
                )

                // The count is hidden while loading, because the dish list may not be filled yet.
                if (!uiState.loading) {
                    Text(
                        text = "可抽选 $dishCount 个菜品",
                        color = AppColors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole icon box is clickable and pushes the cart screen. renderCartBadge
                // draws nothing when the count is not positive.
                BadgedBox(
                    badge = { renderCartBadge(cartCount) },
                    modifier = Modifier.clickable { openDishCart(navigator) },
                    content = DishRandomTabComposables.badgedBoxIconLambda
                )
            }
        }

        FilterCategorySection(
            selectedCategories = catPairs,
            onAddClick = { expandFilter(isFilterExpanded) },
            onFilterChipClick = { categoryId -> onCategorySelect(vm, categoryId) },
            onClearButtonClick = { clearCategoryFilter(vm) }
        )

        // All three conditions must hold: the user asked for the dialog, categories have arrived,
        // and the index has arrived. Otherwise nothing is drawn and the flag stays set.
        if (isFilterExpanded.value && allCats.isNotEmpty() && indexes != null) {
            // Roots are looked up in trees under key 3L, the same id passed to the dialog below. A
            // missing key gives an empty list instead of failing.
            val rootCats = indexes!!.trees[3L]?.toList() ?: emptyList()
            // Positional arguments: root categories, an empty preselection, a dismiss callback
            // that collapses the dialog, and a confirm callback that applies the chosen ids.
            CategoryChooserDialog(
                rootCats,
                emptyList(),
                { collapseFilter(isFilterExpanded) },
                { list -> applyCategories(vm, isFilterExpanded, list) },
                3L,
                navigator
            )
        }

        Spacer(Modifier.height(8.dp))

        // Loading takes priority. An empty list shows guidance, and any other case shows the
        // picker.
        if (uiState.loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = AppColors.primary)
                    Text(
                        text = "加载菜品数据中...",
                        color = AppColors.textSecondary,
                        fontSize = 14.sp
                    )
                }
            }
        } else if (allDishes.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "暂无符合筛选的菜品",
                        color = AppColors.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // An empty result with active filters offers to clear them. With no filters,
                    // the only advice is to add dishes.
                    if (catPairs.isNotEmpty()) {
                        Text(
                            text = "建议更改筛选条件，或添加新菜品",
                            color = AppColors.textSecondary,
                            fontSize = 14.sp
                        )
                        Button(
                            onClick = { resetFilters(vm) },
                            colors = ButtonDefaults.buttonColors(containerColor = AppColors.buttonSecondary)
                        ) {
                            Text("清空")
                        }
                    } else {
                        Text(
                            text = "请先添加菜品到系统中",
                            color = AppColors.textSecondary,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // item may be null when currentIndex is outside the filtered list. The card also
                // receives spinning so it can show the in-progress state.
                DishDisplayCard(item, spinning, Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the spin button take whatever width remains beside the fixed
                    // 56 dp cart box.
                    Button(
                        onClick = { spinDish(vm, spinning) },
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (spinning) AppColors.spinningButton else AppColors.spinButton
                        )
                    ) {
                        renderSpinButtonContent(spinning)
                    }
                    // The background colour and the clickable flag use the same condition, so the
                    // box looks disabled exactly when taps are ignored: while spinning or with no
                    // current item.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (!spinning && item != null) AppColors.primary else AppColors.disabled)
                            .clickable(enabled = !spinning && item != null) { onDishCardClick(vm) },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(Drawables.shoppingCartAddIcon.value),
                            contentDescription = "添加到点餐车",
                            modifier = Modifier.size(24.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
    LogUtil.debug("DishRandomTabContent", "随机抽菜品Tab渲染完成")
}

/**
 * Emits no Badge when cartCount is zero or negative, so BadgedBox draws only the icon.
 */
@Composable
private fun BoxScope.renderCartBadge(cartCount: Long) {
    if (cartCount > 0) {
        Badge(containerColor = AppColors.accent, contentColor = Color.White) {
            renderCartCount(cartCount)
        }
    }
}

@Composable
private fun RowScope.renderCartCount(cartCount: Long) {
    Text(text = cartCount.toString())
}

/**
 * Pushes a new DishCartScreen onto the Voyager back stack each time it is called.
 */
private fun openDishCart(navigator: Navigator) {
    navigator.push(DishCartScreen())
}

private fun expandFilter(isFilterExpanded: MutableState<Boolean>) {
    setFilterExpanded(isFilterExpanded, true)
}

/**
 * A chip tap removes that category id from the view model's filter.
 */
private fun onCategorySelect(vm: DishRandomViewModel, categoryId: String) {
    vm.removeCategory(categoryId)
}

private fun clearCategoryFilter(vm: DishRandomViewModel) {
    vm.clearCategories()
}

private fun collapseFilter(isFilterExpanded: MutableState<Boolean>) {
    setFilterExpanded(isFilterExpanded, false)
}

/**
 * Only the last id in the selection is added. For example, ["a", "b"] adds "b" alone. An empty
 * list adds nothing, but the dialog still closes.
 */
private fun applyCategories(vm: DishRandomViewModel, isFilterExpanded: MutableState<Boolean>, selectedCategoryIds: List<String>) {
    selectedCategoryIds.lastOrNull()?.let { vm.addCategory(it) }
    setFilterExpanded(isFilterExpanded, false)
}

private fun resetFilters(vm: DishRandomViewModel) {
    vm.clearCategories()
}

/**
 * spinning is the value captured at composition, so the start event is recorded only when a press
 * begins a spin. toggleSpin runs on every press, both to start and to stop.
 */
private fun spinDish(vm: DishRandomViewModel, spinning: Boolean) {
    if (!spinning) {
        // 用户行为统计：开始抽取菜品
        UsageStatsManager.record("dish_spin_start")
    }
    vm.toggleSpin()
}

/**
 * The label switches between stop and start text according to spinning. The icon stays the same in
 * both states.
 */
@Composable
private fun RowScope.renderSpinButtonContent(spinning: Boolean) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(Drawables.homeIcon.value),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = if (spinning) "停止" else "开始抽取",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

private fun onDishCardClick(vm: DishRandomViewModel) {
    vm.addCurrentItemToCart()
}

/**
 * This is a stateless filter row: the caller owns the selected list and all three callbacks. Each
 * chip reports its category id through onFilterChipClick, and the add button only calls
 * onAddClick.
 */
@Composable
fun FilterCategorySection(
    selectedCategories: List<Pair<String, String>>,
    onAddClick: () -> Unit,
    onFilterChipClick: (String) -> Unit,
    onClearButtonClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "筛选分类: ",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelMedium
            )
            // Each Pair is destructured as id first and display name second. The id is what the
            // callback receives.
            selectedCategories.forEach { (categoryId, categoryName) ->
                Surface(
                    modifier = Modifier.padding(horizontal = 3.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = AppColors.chipBackground
                ) {
                    removeFilterChip(onFilterChipClick, categoryId, categoryName)
                }
            }
            Button(
                onClick = { onAddClick.invoke() },
                modifier = Modifier
                    .padding(start = 4.dp)
                    .height(30.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.buttonSecondary),
                contentPadding = PaddingValues(start = 8.dp, end = 8.dp)
            ) {
                Text("添加")
            }
        }
        // The hint and the clear link appear only while at least one category is selected, so
        // clearing hides them on the next composition.
        if (selectedCategories.isNotEmpty()) {
            Text(
                text = "已选筛选，随机仅从这些分类中抽取。",
                color = AppColors.textHint,
                fontSize = 10.sp,
                modifier = Modifier.padding(start = 3.dp, top = 2.dp)
            )
            Text(
                text = "清空",
                color = AppColors.accent,
                fontSize = 14.sp,
                modifier = Modifier
                    .padding(start = 3.dp, top = 2.dp)
                    .clickable { onClearButtonClick.invoke() }
            )
        }
    }
}

/**
 * The whole chip row, text and close icon together, is one click target. The callback runs before
 * the log line.
 */
@Composable
private fun removeFilterChip(
    onFilterChipClick: (String) -> Unit,
    categoryId: String,
    categoryName: String
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 4.dp)
            .clickable {
                onFilterChipClick.invoke(categoryId)
                LogUtil.debug("DishRandomTabContent", "移除筛选")
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = categoryName,
            color = AppColors.chipContent,
            fontSize = 13.sp
        )
        Spacer(Modifier.width(4.dp))
        Icon(
            painter = painterResource(Drawables.closeButtonIcon.value),
            contentDescription = "移除筛选",
            modifier = Modifier.size(14.dp),
            tint = AppColors.chipContent
        )
    }
}

/**
 * Writing the value triggers recomposition of DishRandomTabContent, which opens or hides the
 * category dialog based on the condition above.
 */
private fun setFilterExpanded(isFilterExpanded: MutableState<Boolean>, value: Boolean) {
    isFilterExpanded.value = value
}
