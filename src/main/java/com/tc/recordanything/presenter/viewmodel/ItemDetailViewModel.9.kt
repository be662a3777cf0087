package com.tc.recordanything.presenter.viewmodel

import cafe.adriel.voyager.core.model.ScreenModel
import com.tc.recordanything.datamodel.model.ExpiryInputMode
import com.tc.recordanything.datamodel.model.ValidationResult
import com.tc.recordanything.datamodel.usecase.ItemDetailMode
import com.tc.recordanything.services.BarcodeService
import com.tc.recordanything.ui.screen.hometab.AutoOpenAction
import com.tc.recordanything.util.ExpiryInputUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import product.Item
import app.catalog.UnitCatalog

/**
 * Screen model for the item detail screen, holding every field the screen shows in a single
 * immutable state object that is replaced on each change.
 */
class ItemDetailViewModel(
    private val itemRepository: ItemRepository,
    private val categoryRepository: CategoryRepository,
    private val barcodeService: BarcodeService
) : ScreenModel {
    /**
     * Kept apart from the mode copy inside the published state, so the two can disagree if one is
     * updated without the other.
     */
    private var mode: ItemDetailMode = ItemDetailMode.View
    /**
     * Nullable: null means no scanned barcode is waiting to be applied.
     */
    private var pendingBarcode: String? = null
    private var itemFilter: ItemRepository.ItemSearchCriteria? = null
    private var autoOpenAction: AutoOpenAction? = null
    private val logTag = "ItemDetailViewModel"

    // UI state published for the item detail screen.
    data class ItemDetailUiState(
        val item: Item = Item(
            0L, "", "", null, null, 0L, null, null, null, null, null, null, null, null, null, null,
            1L, null, null, null, 0.0, 1.0, 0L, 0.0, 0L, "", 0L,
            null, 0L, null, null, null, 0L, 0L, 0L, null, 0L
        ),
        val itemAttributes: List<ItemAttribute> = emptyList(),
        val reminderSets: List<ReminderSetting> = emptyList(),
        val availableItemTypes: List<ItemType> = emptyList(),
        val allAttributeTemplates: List<ItemAttributeTemplate> = emptyList(),
        val availableReminderTemplates: List<ReminderTemplate> = emptyList(),
        val allCategoriesGrouped: Map<Int, List<ItemCategory>> = emptyMap(),
        val availableUnits: List<String> = UnitCatalog.getUnitNames().toList(),
        val mode: ItemDetailMode = ItemDetailMode.View,
        val isEditing: Boolean = false,
        val selectedTabIndex: Int = 0,
        val showExpiryFields: Boolean = true,
        val expiryInputMode: ExpiryInputMode = ExpiryInputMode.Direct,
        val validationResult: ValidationResult = ValidationResult.Valid,
        val saveCompleted: Boolean = false,
        val showErrorDialog: Boolean = false,
        val showMsgTip: Boolean = false,
        val messageTip: String? = null,
        val errorMessage: String? = null,
        val categoryIndexes: CategoryRepository.CategoryIndexes = CategoryRepository.CategoryIndexes(
            parentToChildrenMap = emptyMap(),
            treeMap = emptyMap(),
            categoryIdToPathMap = emptyMap()
        ),
        val categoryPath: List<ItemCategory> = emptyList(),
        val locationPath: List<ItemCategory> = emptyList(),
        val storagePath: List<ItemCategory> = emptyList(),
        val pendingMappingFields: List<String> = emptyList(),
        val expiryInputUnit: ExpiryInputUnit = ExpiryInputUnit.DAY,
        val expiryInputValue: String = "",
        val operationInProgress: Boolean = false,
        val operationMessage: String? = null,
        val showDuplicateBarcodeDialog: Boolean = false,
        val duplicateBarcode: String? = null,
        val duplicateItems: List<Item> = emptyList(),
        val operationSuccess: Boolean = false,
        val totalUsageCount: Int = 0,
        val monthlyUsageCount: Int = 0
    )

    /**
     * Starts from the all-default state: a placeholder item with id 0, View mode, no validation
     * errors and empty category indexes, so the screen can render before any data loads.
     */
    private val state = MutableStateFlow(ItemDetailUiState())
    /**
     * Read-only view of the state; only this class can change what the screen observes.
     */
    val uiState: StateFlow<ItemDetailUiState> = state.asStateFlow()
    /**
     * Null means there is no operation result to report yet.
     */
    private val operationResult = MutableStateFlow<String?>(null)
    private val successFlow = MutableStateFlow(false)
    private val deleteDialogFlow = MutableStateFlow(false)

    /**
     * Starts false, so nothing counts as archived until this flow is set.
     */
    private val archiveStatus = MutableStateFlow(false)

}
