/*
 * Empty abstract root for UI state types; declares no members.
 */
package com.tc.recordanything.presenter.viewmodel;

public abstract class UiState {
}
