/*
 * Plain enum with no fields or methods, naming two item image display modes.
 */
package com.tc.recordanything.datamodel.usecase

enum class ItemImageDisplayMode {
    FIT,
    CROP
}
