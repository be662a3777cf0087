/*
 * Sealed base for grammar nodes, so subclasses must share this package and module.
 */
package text.grammar

sealed class Grammar
