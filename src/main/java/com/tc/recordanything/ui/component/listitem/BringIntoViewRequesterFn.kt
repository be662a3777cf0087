/*
 * Returns one BringIntoViewRequester per id: it is created in the shared snapshot map on the first
 * lookup and reused afterwards while the map still holds it.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.tc.recordanything.ui.component.listitem

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * BringIntoViewRequester查找器
 * 封装BringIntoViewRequester的查找逻辑
 */
class BringIntoViewRequesterFn(
    private val bringMap: SnapshotStateMap<String, BringIntoViewRequester>,
) : (String) -> BringIntoViewRequester {
    
    fun findRequester(id: String): BringIntoViewRequester =
        bringMap.getOrPut(id) { BringIntoViewRequester() }
    
    /**
     * Lets an instance be passed wherever a (String) -> BringIntoViewRequester function is
     * expected.
     */
    override fun invoke(p1: String): BringIntoViewRequester = findRequester(p1)
}
