/*
 * Sets up the app-wide Coil image loader and draws the bottom tab bar. InitImageLoader registers a
 * factory that builds one loader with extra decoding components, a disk cache under the app cache
 * directory and a memory cache. The bar lays out one equal-width column per BottomNavItem entry
 * and highlights the entry equal to the current tab. A tap records a usage event for that entry
 * and then hands it to the caller's callback, which owns the selected-tab state.
 */
package com.tc.recordanything.ui.screen

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.request.crossfade

import com.tc.recordanything.services.UsageStatsManager
import com.tc.recordanything.ui.screen.hometab.BottomNavItem
import com.tc.recordanything.util.log.LogUtil

import imaging.registerImageComponents

import org.jetbrains.compose.resources.painterResource

import storage.appCacheDir


@Composable
fun InitImageLoader() {
    // Coil builds the shared loader from this factory when it is first needed, so the setup in
    // createImageLoader is not repeated on each recomposition.
    setSingletonImageLoaderFactory { context ->
        createImageLoader(context)
    }
}

private fun createImageLoader(context: Context): ImageLoader {
    LogUtil.logger.info("MainTabsScreen", "初始化全局 ImageLoader")
    // The component registry is filled by registerImageComponents before build(), so any decoders
    // or fetchers it adds apply to every image request.
    val loaderBuilder = ImageLoader.Builder(context)
        .components(
            ComponentRegistry.Builder().also { builder ->
                registerImageComponents(builder)
            }.build()
        )
        .diskCache {
            // Images are stored in the "cache_pic" subfolder of appCacheDir; the cap works out to
            // 1024 × 1024 × 1024 = 1,073,741,824 bytes.
            DiskCache.Builder()
                .directory(appCacheDir().resolve("cache_pic"))
                .maxSizeBytes(1024L * 1024 * 1024)  // 1GB
                .build()
        }
        .memoryCache {
            // The memory cache may take up to 55% of the memory available to the app.
            MemoryCache.Builder()
                .maxSizePercent(context, 0.55)
                .build()
        }
    // Images fade in once loaded.
    return loaderBuilder.crossfade(true)
        .build()
}

@Composable
fun TabsBottomNavigationBar(
    tab: BottomNavItem,
    onTabSelected: (BottomNavItem) -> Unit
) {
    Surface(
        color = Color.White
    ) {
        bottomNavContent(tab, onTabSelected)
    }
}

@Composable
private fun bottomNavContent(
    tab: BottomNavItem,
    onTabSelected: (BottomNavItem) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(80.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Entries are drawn in enum declaration order, so that order sets the left-to-right tab
        // order, and weight(1f) gives each one an equal share of the row width.
        BottomNavItem.entries.forEach { item: BottomNavItem ->
            val selected = tab == item
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable { onTabClick(item, onTabSelected) },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The label doubles as the accessibility description, so icons need no separate
                // text.
                Image(
                    painterResource(item.iconRes),
                    contentDescription = item.label,
                    modifier = Modifier.size(28.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    item.label,
                    color = if(selected) Color(0xFFFF6600) else Color(0xFF666666),
                    fontSize = 12.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Each tab maps to its own event name. Tapping the tab that is already selected still records an
 * event and still calls back.
 */
private fun onTabClick(item: BottomNavItem, onTabSelected: (BottomNavItem) -> Unit) {
    when (item) {
        BottomNavItem.Items -> UsageStatsManager.record("tab_click_home")
        BottomNavItem.Calendar -> UsageStatsManager.record("tab_click_calendar")
        BottomNavItem.AI -> UsageStatsManager.record("tab_click_ai")
        BottomNavItem.DISH_RANDOM -> UsageStatsManager.record("tab_click_dish")
        BottomNavItem.SETTINGS -> UsageStatsManager.record("tab_click_settings")
    }
    onTabSelected(item)
}
