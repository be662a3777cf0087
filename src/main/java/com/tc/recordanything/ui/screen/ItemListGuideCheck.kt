/*
 * Picks at most one new-user guide for the item list, starts it, and records that it was shown.
 * After a short pause it builds the steps in priority order: first the reset-filter step when a
 * filter is active, then a quick-filter step when first-level categories or locations exist, then
 * a left-swipe step for the current display mode. Each later check requires that no earlier step
 * was added, so the list never holds more than one step. Nothing is added while a guide is already
 * visible, and each shown flag is written both to its MutableState and to its UserPreferenceDao
 * key.
 */
package com.tc.recordanything.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.tc.recordanything.datamodel.usecase.ItemDisplayMode
import com.tc.recordanything.datamodel.usecase.ItemListUiState
import com.tc.recordanything.presenter.viewmodel.UserPreferenceDao
import com.tc.recordanything.ui.component.common.guide.GuidePage
import com.tc.recordanything.ui.component.common.guide.GuideShape
import com.tc.recordanything.ui.component.common.guide.GuideState
import com.tc.recordanything.ui.component.common.guide.GuideStep
import com.tc.recordanything.ui.component.common.guide.TooltipPlacement
import kotlinx.coroutines.delay

/**
 * 新手引导检测
 * 检查是否需要显示引导，并将重置筛选/快捷筛选（含长按高级管理）/
 * 左滑操作引导中首个符合条件的一项展示出来，展示后记录为已显示
 *
 * Detects whether new-user guides should be shown, picks the first applicable one of
 * reset-filter / quick-filter (with long-press advanced management) / swipe-action
 * guides, shows it and records it as shown.
 */
internal suspend fun checkItemListGuides(
    guideState: GuideState,
    hasShownResetFilterGuide: MutableState<Boolean>,
    hasShownQuickFilterGuide: MutableState<Boolean>,
    hasShownQuickFilterLongPressGuide: MutableState<Boolean>,
    hasShownLeftSwipeGuide: MutableState<Boolean>,
    userPref: UserPreferenceDao,
    state: State<ItemListUiState>,
    level1Categories: State<List<String>>,
    level1Locations: State<List<String>>,
    displayMode: State<ItemDisplayMode>
) {
    // Suspends for 500 ms before any state is read, so every check sees the values current after
    // the pause; if the calling coroutine is cancelled here, nothing is shown.
    delay(500)

    // Nothing is started or persisted until this list is complete, so every condition sees the
    // shown flags as they were when the call began.
    val steps = buildList {
        // 重置筛选引导 / Reset filter guide
        if (!guideState.visible && !hasShownResetFilterGuide.value &&
            (state.value.filters.expireThisMonth ||
                    state.value.filters.restockAlert ||
                    state.value.filters.createdAfter != null)
        ) {
            // Chosen when expireThisMonth or restockAlert is set or createdAfter is non-null; the
            // later branches test for an existing filter_btn step, so this guide wins over the
            // others.
            add(
                GuideStep(
                    anchorId = "filter_btn",
                    pages = listOf(
                        GuidePage(
                            title = "重置筛选",
                            description = "您当前处于筛选视图中。点击此处可重置筛选条件，查看所有物品。"
                        )
                    ),
                    placement = TooltipPlacement.Bottom,
                    padding = 6.dp,
                    shape = GuideShape.Circle
                )
            )
        }

        // 快捷筛选栏引导（含长按高级管理的合并引导，二选一避免重复）
        // Quick filter switcher guide (merged with long-press advanced management, one of two to avoid duplication)
        if (!guideState.visible && !any { it.anchorId == "filter_btn" } && !hasShownQuickFilterGuide.value &&
            (level1Categories.value.isNotEmpty() || level1Locations.value.isNotEmpty())
        ) {
            // First-time quick-filter guide: one page, plus the long-press page when that guide is
            // also unseen, so both are shown in one step rather than as two separate guides.
            add(
                GuideStep(
                    anchorId = "quick_filter_switcher",
                    pages = buildList {
                        add(
                            GuidePage(
                                title = "快捷筛选切换",
                                description = "点击此图标，可以快速切换【物品分类】和【位置】的筛选列表，无需打开全部筛选条件。"
                            )
                        )
                        // When the long-press flag is already true, this page is left out and the
                        // step has a single page; the long-press flag is then left unchanged
                        // below.
                        if (!hasShownQuickFilterLongPressGuide.value) {
                            add(
                                GuidePage(
                                    title = "长按进入分类管理",
                                    description = "长按这里，或长按右侧任一分类/位置标签，可直接打开分类管理弹框，快速调整分类和位置。"
                                )
                            )
                        }
                    },
                    placement = TooltipPlacement.Bottom,
                    padding = 6.dp,
                    shape = GuideShape.Circle
                )
            )
        }
        // 独立的长按引导兜底（已看过快捷筛选引导但未看过长按引导时）
        // Standalone long-press guide fallback (quick-filter guide already shown, long-press guide not yet)
        else if (!guideState.visible && !any { it.anchorId == "filter_btn" } &&
            hasShownQuickFilterGuide.value && !hasShownQuickFilterLongPressGuide.value &&
            (level1Categories.value.isNotEmpty() || level1Locations.value.isNotEmpty())
        ) {
            // Reached when the quick-filter guide was seen earlier but the long-press one was not,
            // so only the long-press page is shown on the same anchor.
            add(
                GuideStep(
                    anchorId = "quick_filter_switcher",
                    pages = listOf(
                        GuidePage(
                            title = "长按进入分类管理",
                            description = "长按这里，或长按右侧任一分类/位置标签，可直接打开分类管理弹框，快速调整分类和位置。"
                        )
                    ),
                    placement = TooltipPlacement.Bottom,
                    padding = 6.dp,
                    shape = GuideShape.Circle
                )
            )
        }

        // 左滑操作引导（触发快捷操作）/ Left swipe action guide (trigger quick actions)
        if (!guideState.visible && isEmpty() && !hasShownLeftSwipeGuide.value && state.value.items.isNotEmpty()) {
            // The left-swipe step is only considered when no step was queued above. The anchor
            // must match the first card of the active layout. Any other mode adds nothing, so the
            // swipe flag stays false and the guide can appear on a later check in TABLE or DETAIL
            // mode.
            when (displayMode.value) {
                ItemDisplayMode.TABLE -> {
                    add(
                        GuideStep(
                            anchorId = "table_item_card_first",
                            pages = listOf(
                                GuidePage(
                                    title = "左滑快捷操作",
                                    description = "向左滑动物品卡片可以快速进行使用或丢弃操作"
                                ),
                                GuidePage(
                                    title = "使用操作",
                                    description = "向左滑动会显示使用按钮，可以根据特定单位进行数量消耗"
                                ),
                                GuidePage(
                                    title = "丢弃操作",
                                    description = "向左继续滑动会显示丢弃按钮，不再使用的物品可标记物品为已丢弃状态"
                                )
                            ),
                            placement = TooltipPlacement.Bottom,
                            padding = 8.dp,
                            shape = GuideShape.RoundedRect(corner = 12.dp)
                        )
                    )
                }

                ItemDisplayMode.DETAIL -> {
                    add(
                        GuideStep(
                            anchorId = "detailed_item_card_first",
                            pages = listOf(
                                GuidePage(
                                    title = "左滑快捷操作",
                                    description = "向左滑动物品卡片可以快速进行使用或丢弃操作"
                                ),
                                GuidePage(
                                    title = "使用操作",
                                    description = "向左滑动会显示使用按钮，可以根据特定单位进行数量消耗"
                                ),
                                GuidePage(
                                    title = "丢弃操作",
                                    description = "向左继续滑动会显示丢弃按钮，不再使用的物品可标记物品为已丢弃状态"
                                )
                            ),
                            placement = TooltipPlacement.Bottom,
                            padding = 8.dp,
                            shape = GuideShape.RoundedRect(corner = 12.dp)
                        )
                    )
                }

                else -> {}
            }
        }
    }

    // An empty list means no guide applies; no flag changes, so every condition is checked again
    // on the next call.
    if (steps.isNotEmpty()) {
        guideState.start(steps)
        if (!hasShownResetFilterGuide.value && steps.any { it.anchorId == "filter_btn" }) {
            hasShownResetFilterGuide.value = true
            userPref.setBoolean("sp_key_item_list_reset_filter_guide_shown", true)
        }
        // Covers both the combined step and the long-press fallback; in the fallback this flag is
        // already true, so nothing is rewritten.
        if (!hasShownQuickFilterGuide.value && steps.any { it.anchorId == "quick_filter_switcher" }) {
            hasShownQuickFilterGuide.value = true
            userPref.setBoolean("sp_key_item_list_quick_filter_guide_shown", true)
        }
        // && binds tighter than ||, so this matches a quick_filter_switcher step with more than
        // one page, or any such step while the quick-filter flag is true. Example: a first run
        // with both flags false queues a two-page step and matches the first part. A later run
        // with only the quick-filter flag true queues the one-page fallback and matches the second
        // part.
        if (!hasShownQuickFilterLongPressGuide.value &&
            steps.any { it.anchorId == "quick_filter_switcher" && it.pages.size > 1 || it.anchorId == "quick_filter_switcher" && hasShownQuickFilterGuide.value }) {
            hasShownQuickFilterLongPressGuide.value = true
            userPref.setBoolean("sp_key_item_list_quick_filter_long_press_guide_shown", true)
        }
        // A card-anchored step could only be queued with a non-empty item list in TABLE or DETAIL
        // mode.
        if (!hasShownLeftSwipeGuide.value && state.value.items.isNotEmpty() && steps.any {
                it.anchorId == "table_item_card_first" || it.anchorId == "detailed_item_card_first"
            }) {
            hasShownLeftSwipeGuide.value = true
            userPref.setBoolean("sp_key_item_list_left_swipe_guide_shown", true)
        }
    }
}
