/*
 * Grammar node holding one inner grammar, exposed through the GrammarWrapper grammar property.
 */
package text.grammar

class WrappedGrammar(override val grammar: Grammar) : Grammar(), GrammarWrapper
