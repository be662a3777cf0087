/*
 * Names four actions: add a child, rename, delete or move.
 */
package com.tc.recordanything.ui.screen.categorymanagement

enum class CategoryAction {
    ADD_CHILD,
    RENAME,
    DELETE,
    MOVE,
}
