/*
 * Works as a no-argument lambda that opens one image file at full size by pushing a
 * LargeImageScreen with the file's path onto the navigator.
 */
package com.tc.recordanything.ui.component.listitem

import cafe.adriel.voyager.navigator.Navigator

import com.tc.recordanything.ui.screen.LargeImageScreen

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.path

/**
 * 物品列表项 lambda，打开大图页面查看图片文件。
 */
internal class OpenImageAction(
    private val navigator: Navigator,
    private val file: PlatformFile
) : () -> Unit {
    fun openImage() {
        navigator.push(LargeImageScreen(path = file.path))
    }

    override fun invoke() {
        openImage()
    }
}
