/*
 * Grammar leaf whose only data is one fixed text value.
 */
package text.grammar

class LiteralGrammar(val value: String) : Grammar()
