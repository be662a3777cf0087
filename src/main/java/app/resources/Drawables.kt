/*
 * Maps each icon name to a Compose Multiplatform DrawableResource that points at one PNG in the
 * generated composeResources drawable folder. The Drawables object holds one Lazy per icon, and
 * each Lazy's initializer calls a matching top-level build function. A resource object is
 * therefore only made the first time its value is read, and is reused after that. The
 * DrawableResourceScope extension properties read those Lazy values, so call sites get a plain
 * DrawableResource by name. Every build function creates a resource with a "drawable:" key and a
 * single item with no qualifiers that covers the whole file, so no variant selection ever happens.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

// Each drawable resource is built on first access.
object Drawables {
    /**
     * Each field holds a Lazy<DrawableResource>, not the resource itself, so readers must go
     * through .value. Kotlin's default lazy is synchronized, so concurrent first reads run the
     * builder only once. If the builder throws, the value stays unset and the next read tries
     * again. Example: the first read of aboutIcon.value calls buildAboutDrawable and stores the
     * result, and every later read returns that same object.
     */
    val aboutIcon = lazy { buildAboutDrawable() }
    val addBtnIcon = lazy { buildAddBtnDrawable() }
    val addFileIcon = lazy { buildAddFileDrawable() }
    val adjustOpenDateIcon = lazy { buildAdjustOpenDateDrawable() }
    /**
     * This field resolves to the key drawable:ic_ai_commmand. Only the strings inside the builder
     * decide which file is read, so renaming this field changes no lookup.
     */
    val aiCommandIcon = lazy { buildAiCommandDrawable() }
    val archiveCommandIcon = lazy { buildArchiveCommandDrawable() }
    val attrImageTipIcon = lazy { buildAttrImageTipDrawable() }
    val attrTextTipIcon = lazy { buildAttrTextTipDrawable() }
    val attrTimeTipIcon = lazy { buildAttrTimeTipDrawable() }
    val backupTipIcon = lazy { buildBackupTipDrawable() }
    /**
     * This field resolves to drawable:ic_calander. The field name and the packaged file name are
     * independent of each other.
     */
    val calendarIcon = lazy { buildCalendarDrawable() }
    val cameraIcon = lazy { buildCameraDrawable() }
    val cancelButtonIcon = lazy { buildCancelButtonDrawable() }
    val casinoIcon = lazy { buildCasinoDrawable() }
    val categoryDefaultIcon = lazy { buildCategoryDefaultDrawable() }
    val categoryFolderIcon = lazy { buildCategoryFolderDrawable() }
    /**
     * The file behind this field carries an extra _icon suffix: ic_category_list_icon.png.
     */
    val categoryListIcon = lazy { buildCategoryListDrawable() }
    val checkCircleIcon = lazy { buildCheckCircleDrawable() }
    val closeButtonIcon = lazy { buildCloseButtonDrawable() }
    val communityTipIcon = lazy { buildCommunityTipDrawable() }
    val copyCreateIcon = lazy { buildCopyCreateDrawable() }
    val countProductIcon = lazy { buildCountProductDrawable() }
    val createNewIcon = lazy { buildCreateNewDrawable() }
    val decreaseIcon = lazy { buildDecreaseDrawable() }
    val defaultItemsIcon = lazy { buildDefaultItemsDrawable() }
    val defaultPhotoIcon = lazy { buildDefaultPhotoDrawable() }
    val deleteCommandIcon = lazy { buildDeleteCommandDrawable() }
    val discardCommandIcon = lazy { buildDiscardCommandDrawable() }
    val downloadTipIcon = lazy { buildDownloadTipDrawable() }
    val editCommandIcon = lazy { buildEditCommandDrawable() }
    val errorCircleIcon = lazy { buildErrorCircleDrawable() }
    val errorMsgIcon = lazy { buildErrorMsgDrawable() }
    val errorTipIcon = lazy { buildErrorTipDrawable() }
    val expandLessIcon = lazy { buildExpandLessDrawable() }
    val expandMoreIcon = lazy { buildExpandMoreDrawable() }
    val expireTimeIcon = lazy { buildExpireTimeDrawable() }
    val fileOpeningIcon = lazy { buildFileOpeningDrawable() }
    val fileSizeIcon = lazy { buildFileSizeDrawable() }
    val flashCloseIcon = lazy { buildFlashCloseDrawable() }
    val flashOpenIcon = lazy { buildFlashOpenDrawable() }
    /**
     * This field resolves to ic_folderopen, which has no underscore between the two words.
     */
    val folderOpenIcon = lazy { buildFolderOpenDrawable() }
    val guideTipIcon = lazy { buildGuideTipDrawable() }
    val handInsertIcon = lazy { buildHandInsertDrawable() }
    val historyTipIcon = lazy { buildHistoryTipDrawable() }
    val homeIcon = lazy { buildHomeDrawable() }
    val importDataIcon = lazy { buildImportDataDrawable() }
    val increaseIcon = lazy { buildIncreaseDrawable() }
    val infoTipIcon = lazy { buildInfoTipDrawable() }
    val itemStorageIcon = lazy { buildItemStorageDrawable() }
    /**
     * The launcher image is loaded here like any other icon, from a PNG in the same drawable
     * folder.
     */
    val launcherIcon = lazy { buildLauncherDrawable() }
    val layoutModeListIcon = lazy { buildLayoutModeListDrawable() }
    val layoutModeSimpleIcon = lazy { buildLayoutModeSimpleDrawable() }
    val layoutModeTableIcon = lazy { buildLayoutModeTableDrawable() }
    val locationDefaultIcon = lazy { buildLocationDefaultDrawable() }
    /**
     * Like categoryListIcon, this field maps to a file with an _icon suffix:
     * ic_location_list_icon.png.
     */
    val locationListIcon = lazy { buildLocationListDrawable() }
    val locationPhotoIcon = lazy { buildLocationPhotoDrawable() }
    val menuMoreIcon = lazy { buildMenuMoreDrawable() }
    val modeShowSwitchIcon = lazy { buildModeShowSwitchDrawable() }
    val moveCommandIcon = lazy { buildMoveCommandDrawable() }
    /**
     * This field resolves to drawable:ic_notify_add_buttton, spelled exactly as in its builder's
     * key and path.
     */
    val notifyAddButtonIcon = lazy { buildNotifyAddButtonDrawable() }
    val notifyButtonIcon = lazy { buildNotifyButtonDrawable() }
    val orderIdIcon = lazy { buildOrderIdDrawable() }
    val permissionTipIcon = lazy { buildPermissionTipDrawable() }
    val photoLibraryIcon = lazy { buildPhotoLibraryDrawable() }
    val picShowModeIcon = lazy { buildPicShowModeDrawable() }
    val productSearchIcon = lazy { buildProductSearchDrawable() }
    val progressIcon = lazy { buildProgressDrawable() }
    val purchasePriceIcon = lazy { buildPurchasePriceDrawable() }
    val receiptIcon = lazy { buildReceiptDrawable() }
    val refreshBtnIcon = lazy { buildRefreshBtnDrawable() }
    val reorderIcon = lazy { buildReorderDrawable() }
    val restoreCommandIcon = lazy { buildRestoreCommandDrawable() }
    val rightArrowIcon = lazy { buildRightArrowDrawable() }
    val robotInsertIcon = lazy { buildRobotInsertDrawable() }
    val saveCommandIcon = lazy { buildSaveCommandDrawable() }
    val scanAddIcon = lazy { buildScanAddDrawable() }
    val scrollBottomIcon = lazy { buildScrollBottomDrawable() }
    val scrollTopIcon = lazy { buildScrollTopDrawable() }
    val sendMsgIcon = lazy { buildSendMsgDrawable() }
    val shareFileIcon = lazy { buildShareFileDrawable() }
    /**
     * Field order has no effect: nothing is built when the object initializes, only when a given
     * value is first read.
     */
    val shoppingCartIcon = lazy { buildShoppingCartDrawable() }
    val shoppingCartAddIcon = lazy { buildShoppingCartAddDrawable() }
    val sortAscIcon = lazy { buildSortAscDrawable() }
    val sortDescIcon = lazy { buildSortDescDrawable() }
    val sortFilterIcon = lazy { buildSortFilterDrawable() }
    val storageDefaultIcon = lazy { buildStorageDefaultDrawable() }
    val successShowIcon = lazy { buildSuccessShowDrawable() }
    val successTipIcon = lazy { buildSuccessTipDrawable() }
    val switchShowInfoIcon = lazy { buildSwitchShowInfoDrawable() }
    val tabAiIcon = lazy { buildTabAiDrawable() }
    /**
     * This field is separate from calendarIcon. It points at ic_tab_calendar.png, while
     * calendarIcon points at ic_calander.png.
     */
    val tabCalendarIcon = lazy { buildTabCalendarDrawable() }
    val tabFoodIcon = lazy { buildTabFoodDrawable() }
    val tabItemsIcon = lazy { buildTabItemsDrawable() }
    val tabSettingsIcon = lazy { buildTabSettingsDrawable() }
    val takeCameraIcon = lazy { buildTakeCameraDrawable() }
    val tipHelpIcon = lazy { buildTipHelpDrawable() }
    val topbarBackIcon = lazy { buildTopbarBackDrawable() }
    val updateCheckIcon = lazy { buildUpdateCheckDrawable() }
    val useCommandIcon = lazy { buildUseCommandDrawable() }
    val warningTipIcon = lazy { buildWarningTipDrawable() }
}

/**
 * Reads the shared Lazy on every access, so after the first call the getter only returns the one
 * cached DrawableResource. The receiver is never used in the body; it only limits where the name
 * can be written. The first read anywhere triggers buildExpandLessDrawable.
 */
val DrawableResourceScope.expandLessIcon: DrawableResource
    get() = Drawables.expandLessIcon.value

/**
 * This property shares its cache with Drawables.takeCameraIcon. Reading either one first builds
 * drawable:ic_take_camera, and both then return the same instance.
 */
val DrawableResourceScope.takeCameraIcon: DrawableResource
    get() = Drawables.takeCameraIcon.value

val DrawableResourceScope.expandMoreIcon: DrawableResource
    get() = Drawables.expandMoreIcon.value

val DrawableResourceScope.tipHelpIcon: DrawableResource
    get() = Drawables.tipHelpIcon.value

val DrawableResourceScope.expireTimeIcon: DrawableResource
    get() = Drawables.expireTimeIcon.value

/**
 * The first read of this property builds drawable:ic_topbar_back; later reads return the cached
 * object.
 */
val DrawableResourceScope.topbarBackIcon: DrawableResource
    get() = Drawables.topbarBackIcon.value

val DrawableResourceScope.fileSizeIcon: DrawableResource
    get() = Drawables.fileSizeIcon.value

val DrawableResourceScope.updateCheckIcon: DrawableResource
    get() = Drawables.updateCheckIcon.value

/**
 * Returns the resource keyed drawable:ic_folderopen.
 */
val DrawableResourceScope.folderOpenIcon: DrawableResource
    get() = Drawables.folderOpenIcon.value

/**
 * Returns the resource whose builder is declared out of alphabetical order. This has no effect on
 * the lookup.
 */
val DrawableResourceScope.useCommandIcon: DrawableResource
    get() = Drawables.useCommandIcon.value

val DrawableResourceScope.guideTipIcon: DrawableResource
    get() = Drawables.guideTipIcon.value

val DrawableResourceScope.warningTipIcon: DrawableResource
    get() = Drawables.warningTipIcon.value

val DrawableResourceScope.handInsertIcon: DrawableResource
    get() = Drawables.handInsertIcon.value

val DrawableResourceScope.historyTipIcon: DrawableResource
    get() = Drawables.historyTipIcon.value

val DrawableResourceScope.importDataIcon: DrawableResource
    get() = Drawables.importDataIcon.value

val DrawableResourceScope.increaseIcon: DrawableResource
    get() = Drawables.increaseIcon.value

val DrawableResourceScope.infoTipIcon: DrawableResource
    get() = Drawables.infoTipIcon.value

val DrawableResourceScope.itemStorageIcon: DrawableResource
    get() = Drawables.itemStorageIcon.value

/**
 * Gives scope access to the launcher PNG resource, built on first read like every other icon here.
 */
val DrawableResourceScope.launcherIcon: DrawableResource
    get() = Drawables.launcherIcon.value

/**
 * The three layoutMode properties each wrap their own Lazy, so reading one builds only that
 * resource.
 */
val DrawableResourceScope.layoutModeListIcon: DrawableResource
    get() = Drawables.layoutModeListIcon.value

val DrawableResourceScope.layoutModeSimpleIcon: DrawableResource
    get() = Drawables.layoutModeSimpleIcon.value

val DrawableResourceScope.layoutModeTableIcon: DrawableResource
    get() = Drawables.layoutModeTableIcon.value

val DrawableResourceScope.locationDefaultIcon: DrawableResource
    get() = Drawables.locationDefaultIcon.value

/**
 * Returns the resource keyed drawable:ic_location_list_icon.
 */
val DrawableResourceScope.locationListIcon: DrawableResource
    get() = Drawables.locationListIcon.value

val DrawableResourceScope.locationPhotoIcon: DrawableResource
    get() = Drawables.locationPhotoIcon.value

val DrawableResourceScope.menuMoreIcon: DrawableResource
    get() = Drawables.menuMoreIcon.value

val DrawableResourceScope.modeShowSwitchIcon: DrawableResource
    get() = Drawables.modeShowSwitchIcon.value

val DrawableResourceScope.moveCommandIcon: DrawableResource
    get() = Drawables.moveCommandIcon.value

/**
 * From here the declarations alternate between two alphabetical runs. The order has no effect,
 * because each getter stands alone and touches only its own field.
 */
val DrawableResourceScope.aboutIcon: DrawableResource
    get() = Drawables.aboutIcon.value

/**
 * Returns the resource keyed drawable:ic_notify_add_buttton.
 */
val DrawableResourceScope.notifyAddButtonIcon: DrawableResource
    get() = Drawables.notifyAddButtonIcon.value

val DrawableResourceScope.addBtnIcon: DrawableResource
    get() = Drawables.addBtnIcon.value

val DrawableResourceScope.notifyButtonIcon: DrawableResource
    get() = Drawables.notifyButtonIcon.value

val DrawableResourceScope.adjustOpenDateIcon: DrawableResource
    get() = Drawables.adjustOpenDateIcon.value

val DrawableResourceScope.orderIdIcon: DrawableResource
    get() = Drawables.orderIdIcon.value

/**
 * Returns the resource keyed drawable:ic_ai_commmand.
 */
val DrawableResourceScope.aiCommandIcon: DrawableResource
    get() = Drawables.aiCommandIcon.value

val DrawableResourceScope.permissionTipIcon: DrawableResource
    get() = Drawables.permissionTipIcon.value

val DrawableResourceScope.archiveCommandIcon: DrawableResource
    get() = Drawables.archiveCommandIcon.value

val DrawableResourceScope.photoLibraryIcon: DrawableResource
    get() = Drawables.photoLibraryIcon.value

val DrawableResourceScope.attrImageTipIcon: DrawableResource
    get() = Drawables.attrImageTipIcon.value

val DrawableResourceScope.picShowModeIcon: DrawableResource
    get() = Drawables.picShowModeIcon.value

val DrawableResourceScope.attrTextTipIcon: DrawableResource
    get() = Drawables.attrTextTipIcon.value

val DrawableResourceScope.productSearchIcon: DrawableResource
    get() = Drawables.productSearchIcon.value

val DrawableResourceScope.attrTimeTipIcon: DrawableResource
    get() = Drawables.attrTimeTipIcon.value

val DrawableResourceScope.progressIcon: DrawableResource
    get() = Drawables.progressIcon.value

val DrawableResourceScope.backupTipIcon: DrawableResource
    get() = Drawables.backupTipIcon.value

val DrawableResourceScope.purchasePriceIcon: DrawableResource
    get() = Drawables.purchasePriceIcon.value

/**
 * Returns the resource keyed drawable:ic_calander, not one named after the property.
 */
val DrawableResourceScope.calendarIcon: DrawableResource
    get() = Drawables.calendarIcon.value

val DrawableResourceScope.receiptIcon: DrawableResource
    get() = Drawables.receiptIcon.value

val DrawableResourceScope.cancelButtonIcon: DrawableResource
    get() = Drawables.cancelButtonIcon.value

val DrawableResourceScope.refreshBtnIcon: DrawableResource
    get() = Drawables.refreshBtnIcon.value

val DrawableResourceScope.casinoIcon: DrawableResource
    get() = Drawables.casinoIcon.value

val DrawableResourceScope.restoreCommandIcon: DrawableResource
    get() = Drawables.restoreCommandIcon.value

val DrawableResourceScope.categoryDefaultIcon: DrawableResource
    get() = Drawables.categoryDefaultIcon.value

val DrawableResourceScope.rightArrowIcon: DrawableResource
    get() = Drawables.rightArrowIcon.value

val DrawableResourceScope.categoryFolderIcon: DrawableResource
    get() = Drawables.categoryFolderIcon.value

val DrawableResourceScope.robotInsertIcon: DrawableResource
    get() = Drawables.robotInsertIcon.value

/**
 * Returns the resource keyed drawable:ic_category_list_icon.
 */
val DrawableResourceScope.categoryListIcon: DrawableResource
    get() = Drawables.categoryListIcon.value

val DrawableResourceScope.saveCommandIcon: DrawableResource
    get() = Drawables.saveCommandIcon.value

val DrawableResourceScope.checkCircleIcon: DrawableResource
    get() = Drawables.checkCircleIcon.value

val DrawableResourceScope.scanAddIcon: DrawableResource
    get() = Drawables.scanAddIcon.value

val DrawableResourceScope.closeButtonIcon: DrawableResource
    get() = Drawables.closeButtonIcon.value

val DrawableResourceScope.sendMsgIcon: DrawableResource
    get() = Drawables.sendMsgIcon.value

val DrawableResourceScope.communityTipIcon: DrawableResource
    get() = Drawables.communityTipIcon.value

val DrawableResourceScope.shareFileIcon: DrawableResource
    get() = Drawables.shareFileIcon.value

val DrawableResourceScope.copyCreateIcon: DrawableResource
    get() = Drawables.copyCreateIcon.value

val DrawableResourceScope.shoppingCartIcon: DrawableResource
    get() = Drawables.shoppingCartIcon.value

val DrawableResourceScope.countProductIcon: DrawableResource
    get() = Drawables.countProductIcon.value

/**
 * Returns a resource separate from shoppingCartIcon; each has its own field and its own file.
 */
val DrawableResourceScope.shoppingCartAddIcon: DrawableResource
    get() = Drawables.shoppingCartAddIcon.value

val DrawableResourceScope.createNewIcon: DrawableResource
    get() = Drawables.createNewIcon.value

val DrawableResourceScope.sortAscIcon: DrawableResource
    get() = Drawables.sortAscIcon.value

val DrawableResourceScope.decreaseIcon: DrawableResource
    get() = Drawables.decreaseIcon.value

val DrawableResourceScope.sortDescIcon: DrawableResource
    get() = Drawables.sortDescIcon.value

val DrawableResourceScope.defaultItemsIcon: DrawableResource
    get() = Drawables.defaultItemsIcon.value

val DrawableResourceScope.sortFilterIcon: DrawableResource
    get() = Drawables.sortFilterIcon.value

val DrawableResourceScope.defaultPhotoIcon: DrawableResource
    get() = Drawables.defaultPhotoIcon.value

val DrawableResourceScope.storageDefaultIcon: DrawableResource
    get() = Drawables.storageDefaultIcon.value

val DrawableResourceScope.deleteCommandIcon: DrawableResource
    get() = Drawables.deleteCommandIcon.value

val DrawableResourceScope.successTipIcon: DrawableResource
    get() = Drawables.successTipIcon.value

val DrawableResourceScope.discardCommandIcon: DrawableResource
    get() = Drawables.discardCommandIcon.value

/**
 * The tab* properties each read a distinct field. Reading one never builds another.
 */
val DrawableResourceScope.tabAiIcon: DrawableResource
    get() = Drawables.tabAiIcon.value

val DrawableResourceScope.editCommandIcon: DrawableResource
    get() = Drawables.editCommandIcon.value

/**
 * Returns the ic_tab_calendar resource, not the one behind calendarIcon.
 */
val DrawableResourceScope.tabCalendarIcon: DrawableResource
    get() = Drawables.tabCalendarIcon.value

val DrawableResourceScope.errorCircleIcon: DrawableResource
    get() = Drawables.errorCircleIcon.value

val DrawableResourceScope.tabFoodIcon: DrawableResource
    get() = Drawables.tabFoodIcon.value

val DrawableResourceScope.errorMsgIcon: DrawableResource
    get() = Drawables.errorMsgIcon.value

val DrawableResourceScope.tabItemsIcon: DrawableResource
    get() = Drawables.tabItemsIcon.value

val DrawableResourceScope.errorTipIcon: DrawableResource
    get() = Drawables.errorTipIcon.value

/**
 * Last scope property. Like the others, it returns Drawables.tabSettingsIcon.value and builds
 * ic_tab_settings on first read.
 */
val DrawableResourceScope.tabSettingsIcon: DrawableResource
    get() = Drawables.tabSettingsIcon.value

/**
 * Builds a resource keyed drawable:ic_about with one item. The item has no qualifiers, so it
 * matches any locale, density or theme. Its offset and size are both -1L, which tells the resource
 * reader to load the whole file rather than a byte range. A direct call makes a fresh object each
 * time; use Drawables.aboutIcon to share one instance.
 */
fun buildAboutDrawable(): DrawableResource {
    // The path is relative to the packaged resources root and must name a file that exists there.
    // Building this object reads no bytes, so a wrong path only fails when the image is actually
    // loaded.
    return DrawableResource("drawable:ic_about", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_about.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_add_btn from ic_add_btn.png. It is reached through Drawables.addBtnIcon and
 * the addBtnIcon scope property.
 */
fun buildAddBtnDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_add_btn", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_add_btn.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_add_file. It runs when Drawables.addFileIcon is first read.
 */
fun buildAddFileDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_add_file", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_add_file.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_adjust_open_date. Underscores in the key follow the file name, while the
 * Kotlin names use camel case.
 */
fun buildAdjustOpenDateDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_adjust_open_date", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_adjust_open_date.png",
        -1L, -1L)))
}

/**
 * The key and the file both use ic_ai_commmand as written. The lookup depends on this exact string
 * matching the packaged file, not on the function name.
 */
fun buildAiCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_ai_commmand", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_ai_commmand.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_archive_command. Building it only stores strings and numbers, so the call
 * is cheap.
 */
fun buildArchiveCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_archive_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_archive_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_attr_image_tip. As in every builder here, the item set has a single
 * element, so qualifier matching never has to choose between variants.
 */
fun buildAttrImageTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_attr_image_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_attr_image_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_attr_text_tip for the attrTextTipIcon field.
 */
fun buildAttrTextTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_attr_text_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_attr_text_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_attr_time_tip. The three attr tip builders differ only in their key and
 * file strings.
 */
fun buildAttrTimeTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_attr_time_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_attr_time_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_backup_tip. Each call yields an independent object, so two direct calls
 * give two distinct instances.
 */
fun buildBackupTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_backup_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_backup_tip.png",
        -1L, -1L)))
}

/**
 * The key and the file use ic_calander, while the function, field and scope property say Calendar.
 * A search for the file by the Kotlin name will not find it.
 */
fun buildCalendarDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_calander", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_calander.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_camera. It is separate from buildTakeCameraDrawable, which points at
 * ic_take_camera.png.
 */
fun buildCameraDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_camera", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_camera.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_cancel_button, a different file from the ic_close_button built further
 * down.
 */
fun buildCancelButtonDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_cancel_button", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_cancel_button.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_casino. Since offset and size are -1L, the whole PNG is read when the image
 * is drawn.
 */
fun buildCasinoDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_casino", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_casino.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_category_default for the categoryDefaultIcon field.
 */
fun buildCategoryDefaultDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_category_default", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_category_default.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_category_folder for the categoryFolderIcon field.
 */
fun buildCategoryFolderDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_category_folder", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_category_folder.png",
        -1L, -1L)))
}

/**
 * The file name carries an _icon suffix, ic_category_list_icon, that the Kotlin names drop.
 */
fun buildCategoryListDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_category_list_icon", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_category_list_icon.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_check_circle.
 */
fun buildCheckCircleDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_check_circle", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_check_circle.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_close_button, which is distinct from ic_cancel_button.
 */
fun buildCloseButtonDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_close_button", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_close_button.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_community_tip.
 */
fun buildCommunityTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_community_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_community_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_copy_create.
 */
fun buildCopyCreateDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_copy_create", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_copy_create.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_count_product.
 */
fun buildCountProductDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_count_product", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_count_product.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_create_new.
 */
fun buildCreateNewDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_create_new", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_create_new.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_decrease. Its pair, ic_increase, comes from buildIncreaseDrawable.
 */
fun buildDecreaseDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_decrease", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_decrease.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_default_items.
 */
fun buildDefaultItemsDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_default_items", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_default_items.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_default_photo.
 */
fun buildDefaultPhotoDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_default_photo", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_default_photo.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_delete_command.
 */
fun buildDeleteCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_delete_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_delete_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_discard_command.
 */
fun buildDiscardCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_discard_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_discard_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_download_tip. It runs when Drawables.downloadTipIcon is first read.
 */
fun buildDownloadTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_download_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_download_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_edit_command.
 */
fun buildEditCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_edit_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_edit_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_error_circle. The three error builders point at three different files.
 */
fun buildErrorCircleDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_error_circle", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_error_circle.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_error_msg.
 */
fun buildErrorMsgDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_error_msg", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_error_msg.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_error_tip.
 */
fun buildErrorTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_error_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_error_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_expand_less. Its pair, ic_expand_more, is built by the next function.
 */
fun buildExpandLessDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_expand_less", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_expand_less.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_expand_more.
 */
fun buildExpandMoreDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_expand_more", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_expand_more.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_expire_time.
 */
fun buildExpireTimeDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_expire_time", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_expire_time.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_file_opening for the fileOpeningIcon field.
 */
fun buildFileOpeningDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_file_opening", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_file_opening.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_file_size.
 */
fun buildFileSizeDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_file_size", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_file_size.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_flash_close. Its pair, ic_flash_open, follows.
 */
fun buildFlashCloseDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_flash_close", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_flash_close.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_flash_open.
 */
fun buildFlashOpenDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_flash_open", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_flash_open.png",
        -1L, -1L)))
}

/**
 * The key and the file are ic_folderopen, with no underscore, unlike the camel-case Kotlin names.
 */
fun buildFolderOpenDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_folderopen", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_folderopen.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_guide_tip.
 */
fun buildGuideTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_guide_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_guide_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_hand_insert.
 */
fun buildHandInsertDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_hand_insert", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_hand_insert.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_history_tip.
 */
fun buildHistoryTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_history_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_history_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_home for the homeIcon field.
 */
fun buildHomeDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_home", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_home.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_import_data.
 */
fun buildImportDataDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_import_data", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_import_data.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_increase.
 */
fun buildIncreaseDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_increase", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_increase.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_use_command. It sits out of alphabetical order, which has no effect on how
 * it is found or called.
 */
fun buildUseCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_use_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_use_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_info_tip.
 */
fun buildInfoTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_info_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_info_tip.png",
        -1L, -1L)))
}

fun buildWarningTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_warning_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_warning_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_item_storage.
 */
fun buildItemStorageDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_item_storage", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_item_storage.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_launcher from the same drawable folder as the other icons, with the same
 * whole-file read.
 */
fun buildLauncherDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_launcher", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_launcher.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_layout_mode_list. It is one of three layout mode builders.
 */
fun buildLayoutModeListDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_layout_mode_list", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_layout_mode_list.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_layout_mode_simple.
 */
fun buildLayoutModeSimpleDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_layout_mode_simple", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_layout_mode_simple.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_layout_mode_table.
 */
fun buildLayoutModeTableDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_layout_mode_table", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_layout_mode_table.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_location_default.
 */
fun buildLocationDefaultDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_location_default", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_location_default.png",
        -1L, -1L)))
}

/**
 * The file name keeps an _icon suffix, ic_location_list_icon, that the Kotlin names drop.
 */
fun buildLocationListDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_location_list_icon", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_location_list_icon.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_location_photo.
 */
fun buildLocationPhotoDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_location_photo", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_location_photo.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_menu_more.
 */
fun buildMenuMoreDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_menu_more", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_menu_more.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_mode_show_switch.
 */
fun buildModeShowSwitchDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_mode_show_switch", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_mode_show_switch.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_move_command.
 */
fun buildMoveCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_move_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_move_command.png",
        -1L, -1L)))
}

/**
 * The key and the file both use ic_notify_add_buttton. Both strings must match the packaged file
 * exactly.
 */
fun buildNotifyAddButtonDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_notify_add_buttton", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_notify_add_buttton.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_notify_button.
 */
fun buildNotifyButtonDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_notify_button", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_notify_button.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_order_id.
 */
fun buildOrderIdDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_order_id", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_order_id.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_permission_tip.
 */
fun buildPermissionTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_permission_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_permission_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_photo_library.
 */
fun buildPhotoLibraryDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_photo_library", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_photo_library.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_pic_show_mode.
 */
fun buildPicShowModeDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_pic_show_mode", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_pic_show_mode.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_product_search.
 */
fun buildProductSearchDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_product_search", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_product_search.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_progress from a PNG path like the rest.
 */
fun buildProgressDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_progress", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_progress.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_purchase_price.
 */
fun buildPurchasePriceDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_purchase_price", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_purchase_price.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_receipt.
 */
fun buildReceiptDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_receipt", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_receipt.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_refresh_btn.
 */
fun buildRefreshBtnDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_refresh_btn", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_refresh_btn.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_reorder for the reorderIcon field.
 */
fun buildReorderDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_reorder", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_reorder.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_restore_command.
 */
fun buildRestoreCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_restore_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_restore_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_right_arrow.
 */
fun buildRightArrowDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_right_arrow", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_right_arrow.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_robot_insert.
 */
fun buildRobotInsertDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_robot_insert", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_robot_insert.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_save_command.
 */
fun buildSaveCommandDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_save_command", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_save_command.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_scan_add.
 */
fun buildScanAddDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_scan_add", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_scan_add.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_scroll_bottom. Its pair, ic_scroll_top, follows.
 */
fun buildScrollBottomDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_scroll_bottom", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_scroll_bottom.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_scroll_top.
 */
fun buildScrollTopDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_scroll_top", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_scroll_top.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_send_msg.
 */
fun buildSendMsgDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_send_msg", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_send_msg.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_share_file.
 */
fun buildShareFileDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_share_file", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_share_file.png",
        -1L, -1L)))
}

/**
 * Declared before buildShoppingCartDrawable, the reverse of the field order. Neither order affects
 * anything.
 */
fun buildShoppingCartAddDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_shopping_cart_add", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_shopping_cart_add.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_shopping_cart.
 */
fun buildShoppingCartDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_shopping_cart", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_shopping_cart.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_sort_asc. Its pair, ic_sort_desc, follows.
 */
fun buildSortAscDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_sort_asc", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_sort_asc.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_sort_desc.
 */
fun buildSortDescDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_sort_desc", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_sort_desc.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_sort_filter.
 */
fun buildSortFilterDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_sort_filter", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_sort_filter.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_storage_default.
 */
fun buildStorageDefaultDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_storage_default", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_storage_default.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_success_show, which is separate from ic_success_tip below.
 */
fun buildSuccessShowDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_success_show", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_success_show.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_success_tip.
 */
fun buildSuccessTipDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_success_tip", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_success_tip.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_switch_show_info.
 */
fun buildSwitchShowInfoDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_switch_show_info", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_switch_show_info.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_tab_ai. It is the first of five tab builders, each with its own file.
 */
fun buildTabAiDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_tab_ai", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_tab_ai.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_tab_calendar, a different file from ic_calander.
 */
fun buildTabCalendarDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_tab_calendar", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_tab_calendar.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_tab_food.
 */
fun buildTabFoodDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_tab_food", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_tab_food.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_tab_items.
 */
fun buildTabItemsDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_tab_items", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_tab_items.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_tab_settings.
 */
fun buildTabSettingsDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_tab_settings", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_tab_settings.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_take_camera. It is distinct from the plain ic_camera resource.
 */
fun buildTakeCameraDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_take_camera", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_take_camera.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_tip_help.
 */
fun buildTipHelpDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_tip_help", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_tip_help.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_topbar_back.
 */
fun buildTopbarBackDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_topbar_back", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_topbar_back.png",
        -1L, -1L)))
}

/**
 * Produces drawable:ic_update_check. Like the others, it is built once through
 * Drawables.updateCheckIcon, or anew on each direct call.
 */
fun buildUpdateCheckDrawable(): DrawableResource {
    return DrawableResource("drawable:ic_update_check", setOf(ResourceItem(
        emptySet(),
        "composeResources/productmanager.composeapp.generated.resources/drawable/ic_update_check.png",
        -1L, -1L)))
}
