/*
 * Builds the item list screen: a Voyager screen whose view model holds the filters, sort, layout,
 * image mode and four scroll states, and whose Compose content shows type tabs, a search row,
 * quick filter chips, sort and layout menus and the items in one of four layouts. Most user
 * actions go through a remembered callback object or a view model method; the screen then reads
 * the collected flows again and recomposes. Screen-local state holds the open dialogs, the usage
 * dialog and the id of the card to scroll to after a use, and the usage handler, the list content
 * and a scroll effect all share it. Launched effects keyed on the tab, the category indexes,
 * resume events and the list contents keep the tab filter in step, apply the category trees,
 * restore guide flags and run the onboarding guides. A bottom sheet edits the full filter set and
 * picks category, location and storage paths through a tree chooser keyed by owner type.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.catalog.StatusCatalog
import app.category.CategoryManagementEntryDialog
import app.resources.Drawables
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.datamodel.usecase.ItemDisplayMode
import com.tc.recordanything.datamodel.usecase.ItemImageDisplayMode
import com.tc.recordanything.datamodel.usecase.ItemListFilters
import com.tc.recordanything.datamodel.usecase.ItemListSort
import com.tc.recordanything.presenter.viewmodel.CategoryRepository
import com.tc.recordanything.presenter.viewmodel.ItemListViewModel
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.ui.component.common.AppColors
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import com.tc.recordanything.ui.component.common.categorydialog.CategoryChooserDialog
import com.tc.recordanything.ui.component.common.guide.GuideHost
import com.tc.recordanything.ui.component.common.guide.guidedAnchor
import com.tc.recordanything.ui.component.common.guide.rememberGuideState
import com.tc.recordanything.ui.component.common.rememberLifecycleEvent
import com.tc.recordanything.ui.component.common.time.DatePickerField
import com.tc.recordanything.ui.component.itemdetail.StyledMenuItem
import com.tc.recordanything.ui.component.listitem.CategoryExhibitionItemListContent
import com.tc.recordanything.ui.component.listitem.DetailedItemListItemContent
import com.tc.recordanything.ui.component.listitem.DishCartFAB
import com.tc.recordanything.ui.component.listitem.ItemListEmptyState
import com.tc.recordanything.ui.component.listitem.ItemListLoadingState
import com.tc.recordanything.ui.component.listitem.ItemTypeTabs
import com.tc.recordanything.ui.component.listitem.LocationExhibitionItemListContent
import com.tc.recordanything.ui.component.listitem.QuickFilterBar
import com.tc.recordanything.ui.component.listitem.TableItemListContentType
import com.tc.recordanything.ui.component.listitem.TableItemListItemContent
import com.tc.recordanything.ui.component.listitem.TableItemListKey
import com.tc.recordanything.ui.component.listitem.TableItemListNullKey
import com.tc.recordanything.ui.component.listitem.UsageDialogState
import com.tc.recordanything.ui.component.listitem.UsageHandler
import com.tc.recordanything.ui.component.use.UsageDialog
import com.tc.recordanything.util.formatDate
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import product.Item

/**
 * Each sort paired with its menu label. The list order is the menu order. The sort button shows
 * the label whose sort equals the current one and falls back to the enum name for a sort not
 * listed here.
 */
private val sortLabels = listOf(
    ItemListSort.ByExpireDate to "到期时间",
    ItemListSort.ByMonthlyUsage to "本月使用",
    ItemListSort.ByTotalUsage to "累计使用",
    ItemListSort.ByUpdatedAt to "更新时间",
    ItemListSort.ByCreatedAt to "创建时间",
    ItemListSort.ByPurchaseAt to "购买时间",
    ItemListSort.ByName to "名称",
    ItemListSort.ByPrice to "单价",
)

/** Offered layouts with their menu icons; COMPACT has no card of its own and shows as a table. */
private val displayModes = listOf(
    Triple(ItemDisplayMode.DETAIL, "详细列表", Drawables.layoutModeListIcon),
    Triple(ItemDisplayMode.TABLE, "表格列表", Drawables.layoutModeTableIcon),
    Triple(ItemDisplayMode.CATEGORY_EXHIBITION, "分类橱窗", Drawables.categoryListIcon),
    Triple(ItemDisplayMode.LOCATION_EXHIBITION, "位置橱窗", Drawables.locationListIcon),
)

/**
 * Expiry filter entries as label to value, handed unchanged to the expiry handler. The first
 * entry's value is the same one the filter sheet uses in place of a null expireStatus, so an unset
 * filter shows that entry as selected.
 */
private val expireStatusOptions = listOf(
    "全部" to -999999999, "已过期" to -100000, "3天内到期" to -100003, "7天内到期" to -100007,
    "30天内到期" to -100030, "60天内到期" to -100060, "无限期" to 10000,
)

/**
 * Item list. The arguments become the initial filters: [targetStatus] the item status (-100 =
 * active), [isSkuMode] the restock filter, [timeFilter] created-after (epoch seconds),
 * [searchText] / [barcode] the search text and [isExpirationMode] "expiring this month".
 */
class ItemListScreen(
    private val targetStatus: Int = -100,
    private val isSkuMode: Boolean = false,
    private val timeFilter: Long? = null,
    private val searchText: String? = null,
    private val isExpirationMode: Boolean = false,
    private val barcode: String? = null,
) : Screen {
    // Each instance gets its own key, so a second list pushed on top (e.g. the duplicate-barcode
    // list) gets its own view model and filters instead of the first one's.
    override val key: ScreenKey = uniqueScreenKey

    // Reads every view model flow at the top, so any emission recomposes the whole screen body.
    // The dialogs at the end are composed outside GuideHost and the scaffold, after the main
    // content.
    @Composable
    override fun Content() {
        // currentOrThrow fails at once if the screen is shown outside a Voyager Navigator. The
        // sheet, the dialogs and every push or pop depend on it.
        val navigator = LocalNavigator.currentOrThrow
        // The view model is created once per screen key, and that key is unique per instance. The
        // constructor arguments therefore only seed the first filters. When both searchText and
        // barcode are given, searchText wins. When both are null the search starts empty.
        val vm = rememberScreenModel {
            ItemListViewModel(
                ItemListFilters(
                    search = searchText ?: barcode ?: "",
                    itemStatus = targetStatus,
                    createdAfter = timeFilter,
                    restockAlert = isSkuMode,
                    expireThisMonth = isExpirationMode,
                )
            )
        }
        // The State object is kept as well as its value, because logItemListSort and
        // checkItemListGuides take the State and read the value current when they run.
        val state = vm.uiStateFlow.collectAsState()
        // Snapshot for this composition. Everything below reads items, filters and indexes from it
        // rather than from the flow.
        val uiState = state.value
        val filters = uiState.filters
        // Kept as State, not delegated, for the same reason: the guide check receives the holder
        // itself.
        val displayMode = vm.displayModeFlow.collectAsState()
        val imageMode by vm.imageDisplayModeFlow.collectAsState()
        val selectedItemType = vm.selectedItemTypeFlow.collectAsState()
        val itemType = selectedItemType.value
        val typeCounts by vm.typeCountsFlow.collectAsState()
        val usageStats by vm.usageStatsFlow.collectAsState()
        val quickFilterCategoryMode by vm.quickFilterModeFlow.collectAsState()
        val scrollToTopCount by vm.scrollToTopCountFlow.collectAsState()
        val level1Categories = vm.level1Categories.collectAsState()
        val level1Locations = vm.specialCategories.collectAsState()
        val vmToast = vm.toastFlow.collectAsState()
        // remember(vm) keeps one cart-summary flow for the screen instead of a new observation on
        // each recomposition. The count reads 0 until the first emission.
        val cartCount by remember(vm) { vm.dishOrderRepository.observeCartSummary() }.collectAsState(0L)
        // Each layout has its own LazyListState from the view model, so switching layouts does not
        // carry one layout's scroll position into another.
        val listStates = listOf(
            vm.listStateAFlow.collectAsState().value, vm.listStateBFlow.collectAsState().value,
            vm.listStateCFlow.collectAsState().value, vm.listStateDFlow.collectAsState().value
        )
        // Picks the scroll state for the active layout. DETAIL uses slot 0, the category showcase
        // slot 2, the location showcase slot 3, and TABLE plus any other mode share slot 1. For
        // example, COMPACT scrolls with the table's state.
        val listState = listStates[when (displayMode.value) {
            ItemDisplayMode.DETAIL -> 0
            ItemDisplayMode.CATEGORY_EXHIBITION -> 2
            ItemDisplayMode.LOCATION_EXHIBITION -> 3
            else -> 1
        }]
        // The tab with type id 3 turns on dish mode. That sets isDishMode on the showcase layouts,
        // the dish flag on the detail and table rows, and the visibility of the cart button.
        val isDishTab = itemType == 3L
        // The popup menus open just below their buttons.
        val menuOffsetY = with(LocalDensity.current) { 40.dp.roundToPx() }

        // Preferences and the category repository come from Koin. They are passed to the guide and
        // index helpers, not used directly here.
        val userPref = koinInject<UserPreferenceDao>()
        val categoryRepository = koinInject<CategoryRepository>()
        // Stays null until collectCategoryIndexes delivers the first indexes. The effect that
        // applies them is keyed on this value, so every new emission is applied again.
        val categoryIndexes = remember { mutableStateOf<CategoryRepository.CategoryIndexes?>(null) }
        // Shared with GuideHost, the quick filter bar, the list rows and the reset button. Anchors
        // register against it, and checkItemListGuides drives it.
        val guideState = rememberGuideState()
        // Each flag starts as shown and is read from the preferences on resume, so no guide fires
        // before the stored values are known.
        val hasShownLeftSwipeGuide = remember { mutableStateOf(true) }
        val hasShownQuickFilterGuide = remember { mutableStateOf(true) }
        val hasShownQuickFilterLongPressGuide = remember { mutableStateOf(true) }
        val hasShownResetFilterGuide = remember { mutableStateOf(true) }

        // This scope is cancelled when Content leaves composition. Work that UsageHandler and the
        // list rows start through it stops with the screen.
        val scope = rememberCoroutineScope()
        // A default UsageDialogState means no dialog. Both dialog callbacks below close it by
        // assigning a fresh default.
        val usageDialogState = remember { mutableStateOf(UsageDialogState()) }
        // Id of the card to bring into view after a use is saved. It is set by the usage dialog,
        // the usage handler or the rows, and cleared by the scroll effect once it has acted.
        val pendingScrollId = remember { mutableStateOf<String?>(null) }
        // Plain map, not Compose state, so a row registering its requester does not cause a
        // recomposition. The list content fills it by item id, and the scroll effect looks it up.
        val bringMap = remember { HashMap<String, BringIntoViewRequester>() }
        // A non-null item shows the discard confirmation. Confirming or dismissing sets it back to
        // null.
        var discardTarget by remember { mutableStateOf<Item?>(null) }
        // Holds the id, not the item, because the table rows and the showcase layouts report
        // deletes by item_id.
        var deleteTarget by remember { mutableStateOf<String?>(null) }
        // These four flags each open one popup or sheet. Each closes by setting its flag back to
        // false from the dismiss or done callback.
        var showFilterSheet by remember { mutableStateOf(false) }
        var showCategoryManagement by remember { mutableStateOf(false) }
        var showSortMenu by remember { mutableStateOf(false) }
        var showModeMenu by remember { mutableStateOf(false) }

        // Opens the detail screen read-only, on top of this list. On return this screen's view
        // model and filters are still intact.
        val onItemClick: (Item) -> Unit = { navigator.push(ItemDetailScreen(it.item_id, ItemDetailMode.View)) }
        // Replaces one item in the view model instead of reloading the whole list. The usage
        // dialog and the rows both use it after an edit.
        val onItemUpdated: (Item) -> Unit = { vm.refreshSingleItem(it) }
        // The discard and delete callbacks only record a target. The actual view model call waits
        // for the confirmation dialog.
        val onDiscard: (Item) -> Unit = { discardTarget = it }
        val onDelete: (String) -> Unit = { deleteTarget = it }
        // remember(vm) keeps the same function reference across recompositions. Children receiving
        // these lambdas therefore see stable parameters until the view model changes.
        val onSearchChange = remember(vm) { SearchChangeCallback(vm)::invoke }
        val onSortChange = remember(vm) { SortChangeCallback(vm)::invoke }
        val onOrderChange = remember(vm) { OrderChangeCallback(vm)::invoke }
        val onItemTypeChange = remember(vm) { ItemTypeChangeCallback(vm)::invoke }
        val onQuickCategory = remember(vm) { QuickCategoryClickCallback(vm)::invoke }
        val onQuickLocation = remember(vm) { QuickLocationClickCallback(vm)::invoke }
        val onToggleQuickMode = remember(vm) { ToggleQuickFilterModeCallback(vm)::invoke }
        // Kept as the object itself and passed where a () -> Unit is expected, both by the reset
        // button here and by the reset button in the filter sheet.
        val onReset = remember(vm) { ResetFiltersAction(vm) }
        // The handler shares usageDialogState and pendingScrollId with this screen. Whatever it
        // sets there opens the usage dialog or schedules the scroll in the effects below.
        val onUse = remember(vm) { UsageHandler(vm.itemRepository, scope, usageDialogState, onItemUpdated, pendingScrollId) }

        // Runs once when Content enters composition. A recomposition does not run it again.
        LaunchedEffect(Unit) { RecordItemListView(vm) }
        // The list follows the tab it shows: on open, and after a reset brings back the initial filters.
        LaunchedEffect(filters.itemTypeId) { if (filters.itemTypeId != itemType) onItemTypeChange(itemType) }
        // Keyed on Unit, so collection runs for as long as the screen stays composed, writing each
        // new index set into categoryIndexes.
        LaunchedEffect(Unit) { collectCategoryIndexes(categoryIndexes, categoryRepository) }
        // Runs again when the indexes arrive or the tab changes, so the view model always holds
        // the trees for the tab being shown.
        LaunchedEffect(categoryIndexes.value, itemType) { applyCategoryIndexes(categoryIndexes, vm) }
        // Fires after each change of sort, order direction or tab. It reads the current UI state
        // and tab through the State holders passed in.
        LaunchedEffect(filters.sort, filters.orderAsc, itemType) { logItemListSort(state, selectedItemType) }
        // Changes on each lifecycle event, so the effects keyed on it rerun when the screen comes
        // back into view.
        val lifecycleEvent = rememberLifecycleEvent(tag = "ItemListScreen")
        // Reloads the four guide flags from preferences when the lifecycle event changes. Until
        // then they stay true and no guide fires.
        LaunchedEffect(lifecycleEvent) {
            RestoreGuideVisibility(
                lifecycleEvent, hasShownLeftSwipeGuide, userPref, hasShownQuickFilterGuide,
                hasShownQuickFilterLongPressGuide, hasShownResetFilterGuide, this@ItemListScreen, vm
            )
        }
        // Keyed on the resume (which rereads the flags), not on the flags, which the check itself sets.
        LaunchedEffect(uiState.items, displayMode.value, level1Categories.value, level1Locations.value, lifecycleEvent) {
            // Reruns when the items, the layout, either level-1 list or the lifecycle event
            // changes. It decides which guide to show from the flags, the items and the layout.
            checkItemListGuides(
                guideState, hasShownResetFilterGuide, hasShownQuickFilterGuide, hasShownQuickFilterLongPressGuide,
                hasShownLeftSwipeGuide, userPref, state, level1Categories, level1Locations, displayMode
            )
        }
        // The view model bumps a counter to ask for a scroll to the top. The starting value of 0
        // is skipped, so opening the screen does not jump. Only the scroll state of the layout
        // active at that moment is moved.
        LaunchedEffect(scrollToTopCount) {
            if (scrollToTopCount > 0) listState.scrollToItem(0)
        }
        // After a use is recorded, the used card is scrolled into view once the new list is laid out.
        LaunchedEffect(uiState.items, pendingScrollId.value) {
            // With no pending id the effect ends at once. That also covers its rerun right after
            // the id is cleared.
            val id = pendingScrollId.value ?: return@LaunchedEffect
            // The short wait lets the list compose the updated rows and register their requesters
            // before the lookup.
            delay(50)
            // A card that has not been composed has no requester yet. In that case nothing
            // scrolls, and the id is still cleared.
            bringMap[id]?.bringIntoView()
            // Clearing it lets the same item id trigger a scroll again after a later use.
            pendingScrollId.value = null
        }

        // GuideHost wraps the scaffold, so every guidedAnchor inside, such as the reset button and
        // the quick filter bar, can be highlighted by guideState.
        GuideHost(guideState) {
            // The scaffold hands its content both the insets padding and the toast state used by
            // the two toast effects.
            SafeTopScaffold(
                title = "我的物品",
                onBack = { navigator.pop() },
                actions = {
                    IconButton(onClick = {
                        vm.onImageDisplayModeChange(
                            if (imageMode == ItemImageDisplayMode.FIT) ItemImageDisplayMode.CROP else ItemImageDisplayMode.FIT
                        )
                    }, content = ItemListScreenSingletons.imageModeIconLambda)
                    IconButton(onClick = { vm.refreshUsage() }, content = ItemListScreenSingletons.refreshIconLambda)
                }
            ) { padding, toastState ->
                LaunchedEffect(vmToast.value) { showVmToast(vmToast, toastState, vm) }
                // Runs once per composition of the scaffold content. It uses the scaffold's toast
                // state and can navigate with the screen's navigator.
                LaunchedEffect(Unit) { checkReminderGuidance(toastState, vm.itemRepository, navigator) }
                // The padding from the scaffold is applied before the background, so the colour
                // fills only the area below the top bar.
                Box(Modifier.fillMaxSize().padding(padding).background(AppColors.background)) {
                    Column(Modifier.fillMaxSize()) {
                        ItemTypeTabs(itemType, onItemTypeChange, typeCounts)
                        // The filter button stays highlighted as long as any filter is active, not
                        // only the ones set in the sheet.
                        SearchRow(filters.search, onSearchChange, filters.hasActiveFilters) { showFilterSheet = true }
                        // Trees are keyed by owner type. The current tab id gives the category
                        // chips and id 4 the location chips. If there are no indexes yet, both
                        // lists are empty.
                        val trees = uiState.categoryIndexes?.trees.orEmpty()
                        val categoryNodes = trees[itemType].orEmpty()
                        val locationNodes = trees[4L].orEmpty()
                        // A chip is selected when its level-1 name equals the first element of the
                        // matching path. An empty path selects no chip.
                        QuickFilterBar(
                            isCategoryMode = quickFilterCategoryMode,
                            categories = categoryNodes,
                            locations = locationNodes,
                            selectedCategoryId = categoryNodes.firstOrNull { it.data.name == filters.categoryPath.firstOrNull() }?.data?.category_id,
                            selectedLocationId = locationNodes.firstOrNull { it.data.name == filters.locationPath.firstOrNull() }?.data?.category_id,
                            onToggleMode = onToggleQuickMode,
                            // The view model filters by level-1 name, so the chip id is turned back into its name.
                            onCategoryClick = { id -> onQuickCategory(id?.let { i -> categoryNodes.firstOrNull { it.data.category_id == i }?.data?.name }) },
                            onLocationClick = { id -> onQuickLocation(id?.let { i -> locationNodes.firstOrNull { it.data.category_id == i }?.data?.name }) },
                            onLongPress = { showCategoryManagement = true },
                            guideState = guideState
                        )
                        // Toolbar row. Sort menu and order toggle are on the left, the reset
                        // button and layout menu pushed to the right by the weighted spacer.
                        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Box {
                                TextButton(onClick = { showSortMenu = true }) {
                                    // Shows the label of the current sort, or its enum name when
                                    // it has no entry in sortLabels.
                                    Text(sortLabels.firstOrNull { it.first == filters.sort }?.second ?: filters.sort.name, color = AppColors.textPrimary)
                                    ItemListScreenSingletons.trailingIconLambda()
                                }
                                // Each entry marks itself selected when it equals the current
                                // sort. Picking one calls onSortChange; the menu is closed only
                                // through onDismiss.
                                StyledPopupMenu(
                                    expanded = showSortMenu,
                                    onDismiss = { showSortMenu = false },
                                    items = sortLabels.map { (sort, label) ->
                                        StyledMenuItem(label, AppColors.swatch1, filters.sort == sort, { onSortChange(sort) })
                                    },
                                    offset = IntOffset(0, menuOffsetY)
                                )
                            }
                            // Flips the direction. The icon and its description below follow
                            // filters.orderAsc once the view model emits.
                            IconButton(onClick = { onOrderChange(!filters.orderAsc) }) {
                                Icon(
                                    painterResource(if (filters.orderAsc) Drawables.sortAscIcon.value else Drawables.sortDescIcon.value),
                                    if (filters.orderAsc) "升序" else "降序",
                                    Modifier.size(20.dp),
                                    tint = AppColors.iconNormal
                                )
                            }
                            Spacer(Modifier.weight(1f))
                            // The reset button, and with it the guide anchor "filter_btn", exist
                            // only while some filter is active. A guide aimed at that anchor has
                            // nothing to point at otherwise.
                            if (filters.hasActiveFilters) {
                                TextButton(
                                    onClick = onReset,
                                    modifier = Modifier.guidedAnchor(id = "filter_btn", state = guideState),
                                    content = ItemListScreenSingletons.resetButtonLambda
                                )
                            }
                            // Layout menu anchored to the top end, so it opens under its own
                            // button at the row's right edge.
                            Box {
                                IconButton(onClick = { showModeMenu = true }) {
                                    Icon(
                                        painterResource((displayModes.firstOrNull { it.first == displayMode.value } ?: displayModes[1]).third.value),
                                        "显示模式",
                                        Modifier.size(20.dp),
                                        tint = AppColors.iconNormal
                                    )
                                }
                                // Entries carry their icon too. Choosing one asks the view model
                                // to switch layout, which also switches the scroll state chosen
                                // above.
                                StyledPopupMenu(
                                    expanded = showModeMenu,
                                    onDismiss = { showModeMenu = false },
                                    items = displayModes.map { (mode, label, icon) ->
                                        StyledMenuItem(label, AppColors.swatch1, displayMode.value == mode, { vm.onDisplayModeChange(mode) }, icon.value)
                                    },
                                    offset = IntOffset(0, menuOffsetY),
                                    alignment = Alignment.TopEnd
                                )
                            }
                        }
                        // Takes the remaining height below the toolbar. The cart button is aligned
                        // inside this box, over the list's bottom end.
                        Box(Modifier.fillMaxWidth().weight(1f)) {
                            val items = uiState.items
                            // The detail and table rows need a non-null index, so they get an
                            // empty one until real indexes arrive. The showcase layouts receive
                            // the nullable value.
                            val indexes = uiState.categoryIndexes ?: CategoryRepository.CategoryIndexes(emptyMap(), emptyMap(), emptyMap())
                            // The showcase layouts handle loading and empty lists on their own.
                            // Only the detail and table layouts go through the checks below.
                            when (displayMode.value) {
                                ItemDisplayMode.CATEGORY_EXHIBITION -> CategoryExhibitionItemListContent(
                                    isLoading = uiState.isLoading, items = items, categoryIndex = uiState.categoryIndexes,
                                    usageStatistics = usageStats, categoryTypeId = itemType, onClick = onItemClick,
                                    onDelete = { onDelete(it.item_id) }, onUse = onUse, onDiscard = onDiscard,
                                    onItemUpdated = onItemUpdated, state = listState, isDishMode = isDishTab,
                                    onAddDish = remember(vm) { AddDishToCartCallback3(vm)::invoke }, mode = imageMode
                                )
                                ItemDisplayMode.LOCATION_EXHIBITION -> LocationExhibitionItemListContent(
                                    isLoading = uiState.isLoading, items = items, categoryIndex = uiState.categoryIndexes,
                                    usageStatistics = usageStats, onClick = onItemClick,
                                    onDelete = { onDelete(it.item_id) }, onUse = onUse, onDiscard = onDiscard,
                                    onItemUpdated = onItemUpdated, state = listState, isDishMode = isDishTab,
                                    onAddDish = remember(vm) { AddDishToCartCallback4(vm)::invoke }, mode = imageMode
                                )
                                else -> when {
                                    // The loader shows only when there is nothing to display. A
                                    // reload with items already present keeps the old rows
                                    // visible.
                                    uiState.isLoading && items.isEmpty() -> ItemListLoadingState()
                                    items.isEmpty() -> ItemListEmptyState()
                                    displayMode.value == ItemDisplayMode.DETAIL -> {
                                        // Returns a per-index row renderer. It is rebuilt on each
                                        // recomposition with the current items and callbacks and
                                        // called from within the lazy list.
                                        val content = DetailedItemListItemContent(
                                            items, items, usageStats, indexes, onItemClick, isDishTab,
                                            remember(vm) { AddDishToCartCallback(vm)::invoke }, vm.itemRepository, scope,
                                            onItemUpdated, onDiscard, bringMap, guideState, imageMode, usageDialogState, pendingScrollId
                                        )
                                        // Wraps a LazyColumn using the scroll state chosen for
                                        // this layout.
                                        ItemLazyList(listState) {
                                            // Rows are keyed by item_id, so row state follows an
                                            // item when the order changes. A LazyColumn requires
                                            // these keys to be unique.
                                            items(
                                                count = items.size,
                                                key = ItemKeyAt({ (it as Item).item_id }, items)::invoke,
                                                contentType = ItemContentTypeAt(NullContentType, items)
                                            ) { index -> content(this, index) }
                                        }
                                    }
                                    else -> {
                                        // Same pattern as the detail branch, but the table rows
                                        // also take onDelete. This branch serves TABLE and any
                                        // other mode not matched above.
                                        val content = TableItemListItemContent(
                                            items, items, usageStats, indexes, onItemClick, onDelete, isDishTab,
                                            remember(vm) { AddDishToCartCallback2(vm)::invoke }, vm.itemRepository, scope,
                                            onItemUpdated, onDiscard, bringMap, guideState, imageMode, usageDialogState, pendingScrollId
                                        )
                                        // Shares the list wrapper, and with it the bottom padding
                                        // kept free for the cart button.
                                        ItemLazyList(listState) {
                                            items(
                                                count = items.size,
                                                key = TableItemListKey({ it.item_id }, items),
                                                contentType = TableItemListContentType(TableItemListNullKey, items)
                                            ) { index -> content(this, index) }
                                        }
                                    }
                                }
                            }
                            // Always composed and shown only on the dish tab. The Long cart count
                            // is narrowed to Int for the badge.
                            DishCartFAB(
                                count = cartCount.toInt(),
                                onClick = { navigator.push(DishCartScreen()) },
                                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                                visible = isDishTab
                            )
                        }
                    }
                }
            }
        }

        // Read once into a local so the null check below lets the dialog take it as non-null.
        val dialogItem = usageDialogState.value.item
        // The dialog needs both the visible flag and an item. A visible state without an item
        // shows nothing.
        if (usageDialogState.value.isVisible && dialogItem != null) {
            // The first callback only closes the dialog. The second closes it and, when an updated
            // item comes back, applies it and schedules a scroll to its card.
            UsageDialog(
                dialogItem,
                usageDialogState.value.usageRecord,
                { usageDialogState.value = UsageDialogState() },
                { updated ->
                    usageDialogState.value = UsageDialogState()
                    // A null result only closes the dialog; the list and scroll position stay as
                    // they were.
                    if (updated != null) {
                        onItemUpdated(updated)
                        // Setting the id triggers the scroll effect above once the updated items
                        // are in the UI state.
                        pendingScrollId.value = updated.item_id
                    }
                }
            )
        }

        // The dialog lives as long as discardTarget is set. Confirm asks the view model to discard
        // and clears the target in the same click.
        discardTarget?.let { item ->
            AlertDialog(
                onDismissRequest = { discardTarget = null },
                title = ItemListScreenSingletons.confirmDiscardLambda,
                text = ItemListScreenSingletons.discardWarningLambda,
                confirmButton = {
                    TextButton(onClick = {
                        vm.discardItem(item)
                        discardTarget = null
                    }, content = ItemListScreenSingletons.discardButtonLambda)
                },
                dismissButton = { TextButton(onClick = { discardTarget = null }, content = ItemListScreenSingletons.cancelButtonLambda) }
            )
        }

        // Same pattern for deletion by id. Dismissing, cancelling and confirming all clear
        // deleteTarget.
        deleteTarget?.let { itemId ->
            AlertDialog(
                onDismissRequest = { deleteTarget = null },
                title = { Text("删除物品", color = MaterialTheme.colorScheme.error) },
                text = { Text("确定要删除该物品吗？删除后无法恢复。") },
                confirmButton = {
                    TextButton(onClick = {
                        vm.onDelete(itemId)
                        deleteTarget = null
                    }) { Text("删除") }
                },
                dismissButton = { TextButton(onClick = { deleteTarget = null }, content = ItemListScreenSingletons.cancelButtonLambda) }
            )
        }

        // The sheet gets the current filters and indexes from this composition, and receives the
        // same reset action as the toolbar.
        if (showFilterSheet) {
            ItemListFilterSheet(vm, filters, uiState.categoryIndexes, itemType, onReset) { showFilterSheet = false }
        }

        // Choosing a type in the dialog pushes the category management screen for that id. This
        // flag is only cleared by the dialog's dismiss.
        if (showCategoryManagement) {
            CategoryManagementEntryDialog(
                onTypeSelected = { categoryId -> navigator.push(CategoryManagementScreen(categoryId)) },
                onDismiss = { showCategoryManagement = false }
            )
        }
    }
}

/**
 * Shared by the detail and table layouts. It fills the box and leaves 80dp below the last row so
 * it can scroll clear of the cart button.
 */
@Composable
private fun ItemLazyList(state: LazyListState, content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state,
        contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 80.dp),
        content = content
    )
}

/** Search field (name / barcode / note) with the filter-sheet button, highlighted while filters are active. */
@Composable
private fun SearchRow(search: String, onSearchChange: (String) -> Unit, filtersActive: Boolean, onFilterClick: () -> Unit) {
    // Typing is kept locally so the cursor does not jump; a reset from the view model overwrites it.
    var text by remember { mutableStateOf(search) }
    // Only an outside change of the search value that differs from the local text overwrites it.
    // Echoes of the user's own typing leave the field alone.
    LaunchedEffect(search) { if (search != text) text = search }
    // The field takes all width left by the filter button through its weight.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = {
                text = it
                onSearchChange(it)
            },
            modifier = Modifier.weight(1f),
            placeholder = ItemListScreenSingletons.nameHintLambda,
            leadingIcon = { Icon(painterResource(Drawables.productSearchIcon.value), null, Modifier.size(20.dp), tint = AppColors.iconNormal) },
            singleLine = true
        )
        // Opens the filter sheet. The tint switches to the active colour while any filter applies.
        IconButton(onClick = onFilterClick) {
            Icon(
                painterResource(Drawables.sortFilterIcon.value),
                "筛选",
                Modifier.size(24.dp),
                tint = if (filtersActive) AppColors.filterActive else AppColors.iconNormal
            )
        }
    }
}

/**
 * Full filter sheet: category / location / storage paths, item and expiry status, expiring this
 * month, restock, archived and created-after.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ItemListFilterSheet(
    vm: ItemListViewModel,
    filters: ItemListFilters,
    indexes: CategoryRepository.CategoryIndexes?,
    itemType: Long,
    onReset: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Passed to the chooser dialog, which takes a navigator as a parameter.
    val navigator = LocalNavigator.currentOrThrow
    // Null means no chooser is open. Otherwise it holds the owner type whose tree is chosen: the
    // current tab id, 4 for locations or 5 for storage.
    var choosingOwnerType by remember { mutableStateOf<Long?>(null) }
    // Each handler is remembered per view model, so the rows below get stable callbacks while the
    // sheet is open.
    val onCategoryPath = remember(vm) { CategoryPathSelectedCallback(vm)::invoke }
    val onLocationPath = remember(vm) { LocationPathSelectedCallback(vm)::invoke }
    val onStoragePath = remember(vm) { StoragePathSelectedCallback(vm)::invoke }
    val onItemStatus = remember(vm) { ItemStatusChangeHandler(vm) }
    val onExpireStatus = remember(vm) { ExpireStatusChangeHandler(vm) }
    val onExpireThisMonth = remember(vm) { OnExpireThisMonthChangeFunction(vm) }
    val onRestockAlert = remember(vm) { OnRestockAlertChangeFunction(vm) }
    val onToggleArchived = remember(vm) { OnToggleArchivedFunction(vm) }
    val onCreatedAfter = remember(vm) { OnCreatedAfterChangeFunction(vm) }

    // The sheet closes through onDismissRequest, the done button or the caller clearing
    // showFilterSheet.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppColors.cardBackground, dragHandle = ItemListScreenSingletons.indicatorBoxLambda) {
        // Rows are spaced evenly by the column; each row handles its own click.
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("筛选", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = onReset, content = ItemListScreenSingletons.resetButtonLambda)
            }
            // Each path row shows only the last path element, or "全部" when the path is empty, and
            // opens the chooser for its own owner type.
            FilterRow("分类", filters.categoryPath.lastOrNull() ?: "全部") { choosingOwnerType = itemType }
            FilterRow("位置", filters.locationPath.lastOrNull() ?: "全部") { choosingOwnerType = 4L }
            FilterRow("存放方式", filters.storagePath.lastOrNull() ?: "全部") { choosingOwnerType = 5L }
            // A null itemStatus is shown through the same value as the expiry list's first entry.
            // If the status list has no such value, the row still falls back to the "全部" text.
            DropdownFilterRow("物品状态", StatusCatalog.getStatusList(), filters.itemStatus ?: -999999999, onItemStatus)
            DropdownFilterRow("到期状态", expireStatusOptions, filters.expireStatus ?: -999999999, onExpireStatus)
            // The three switches hand their new checked value straight to the view model handlers.
            SwitchRow("本月到期", filters.expireThisMonth, onExpireThisMonth)
            SwitchRow("补货提醒", filters.restockAlert, onRestockAlert)
            SwitchRow("显示已归档物品", filters.showArchived, onToggleArchived)
            // The field shows the formatted createdAfter value and reports a newly picked date
            // through the handler.
            DatePickerField(
                label = "创建时间晚于",
                value = filters.createdAfter.formatDate(),
                selectedSeconds = filters.createdAfter,
                onDateChange = onCreatedAfter,
                modifier = Modifier.fillMaxWidth()
            )
            // Only closes the sheet. Every change above has already been sent to the view model.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) { Text("完成") }
        }
    }

    // The chooser is composed after the sheet, so it is drawn above it while an owner type is set.
    choosingOwnerType?.let { ownerType ->
        val nodes = indexes?.idToNode?.get(ownerType).orEmpty()
        // Picks the selected name from the path matching the owner type. The locations path goes
        // with type 4, storage with 5 and categories with any other type.
        val selectedName = when (ownerType) {
            4L -> filters.locationPath.lastOrNull()
            5L -> filters.storagePath.lastOrNull()
            else -> filters.categoryPath.lastOrNull()
        }
        // Every node of this owner type whose name equals the selected name is ticked, so equally
        // named nodes in different branches all show as selected.
        CategoryChooserDialog(
            roots = indexes?.trees?.get(ownerType).orEmpty(),
            selectedIds = nodes.values.filter { it.data.name == selectedName }.map { it.data.category_id },
            onDismiss = { choosingOwnerType = null },
            onConfirm = { ids ->
                // The view model filters by name; the last ticked entry wins, none clears the filter.
                val path = listOfNotNull(ids.lastOrNull()?.let { nodes[it]?.data?.name })
                when (ownerType) {
                    // Each owner type sends the path to its own handler. The chooser is then
                    // closed whatever was chosen.
                    4L -> onLocationPath(path)
                    5L -> onStoragePath(path)
                    else -> onCategoryPath(path)
                }
                choosingOwnerType = null
            },
            ownerType = ownerType,
            navigator = navigator
        )
    }
}

/**
 * One tappable row with a label on the left and the current value on the right.
 */
@Composable
private fun FilterRow(label: String, value: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = AppColors.textPrimary)
        // The "全部" value is greyed to mark an unset filter. Any other value is highlighted.
        Text(value, color = if (value == "全部") AppColors.textSecondary else AppColors.primary)
    }
}

/**
 * The button text is the label of the option whose value equals selected, or "全部" if none matches.
 * The chosen option's value is passed on unchanged.
 */
@Composable
private fun DropdownFilterRow(label: String, options: List<Pair<String, Int>>, selected: Int, onSelect: (Int?) -> Unit) {
    // Local open state. Choosing an entry and tapping outside both close the menu.
    var expanded by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = AppColors.textPrimary)
        Box {
            TextButton(onClick = { expanded = true }) {
                Text(options.firstOrNull { it.second == selected }?.first ?: "全部", color = AppColors.primary)
                ItemListScreenSingletons.trailingIconLambda()
            }
            // The option matching the current value is coloured as selected. The rest use the
            // default colour.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                options.forEach { (text, value) ->
                    DropdownMenuItem(
                        text = { Text(text, color = if (value == selected) AppColors.primary else Color.Unspecified) },
                        onClick = {
                            onSelect(value)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}

/**
 * Label on the left with a switch at the right edge. The switch shows checked as given and reports
 * each toggle to onChange.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = AppColors.textPrimary)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
