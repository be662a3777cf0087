/*
 * Tags an outcome message as success, error or info; sealed, so a when can cover all three.
 */
package com.tc.recordanything.datamodel.usecase

sealed class OperationResult {
    data class Success(val message: String) : OperationResult()
    data class Error(val message: String) : OperationResult()
    data class Info(val message: String) : OperationResult()
}
