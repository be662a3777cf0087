/*
 * Grammar leaf for one exact string, which the builder helpers create from plain strings.
 */
package text.grammar

class StringGrammar(val value: String) : Grammar()
