/*
 * Plain enum with no fields or methods, naming three item detail modes.
 */
package com.tc.recordanything.datamodel.usecase

enum class ItemDetailMode {
    New,
    Edit,
    View
}
