package com.tc.recordanything.ui.component.listitem

import cafe.adriel.voyager.navigator.Navigator

import com.tc.recordanything.ui.screen.LargeImageScreen

import io.github.vinceglb.filekit.e_2
import io.github.vinceglb.filekit.k

/**
 * 物品列表项 lambda，打开大图页面查看图片文件。
 */
internal class OpenImageAction(
    private val navigator: Navigator,
    private val file: e_2
) : () -> Unit {
    fun openImage() {
        // Each call pushes a new LargeImageScreen onto the navigator stack, so repeated clicks
        // stack screens.
        navigator.push(LargeImageScreen(imageData = k(file)))
    }

    override fun invoke() {
        openImage()
    }
}
