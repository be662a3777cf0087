/*
 * Empty abstract root for UI event types; declares no members.
 */
package com.tc.recordanything.presenter.viewmodel;

public abstract class UiEvent {
}
