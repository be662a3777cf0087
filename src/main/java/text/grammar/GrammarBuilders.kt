/*
 * Infix helpers build grammar trees: plain strings become StringGrammar leaves, then makes
 * sequences and or makes choices.
 */
package text.grammar

fun wrap(grammar: Grammar): Grammar = WrappedGrammar(grammar)
infix fun Grammar.then(value: String): Grammar = then(StringGrammar(value))
infix fun Grammar.then(grammar: Grammar): Grammar = SequenceGrammar(listOf(this, grammar))
infix fun String.or(grammar: Grammar): Grammar = StringGrammar(this).or(grammar)
infix fun Grammar.or(value: String): Grammar = or(StringGrammar(value))
/**
 * For example, a or b or c gives a single ChoiceGrammar with three entries, because its
 * constructor flattens nested choices.
 */
infix fun Grammar.or(grammar: Grammar): Grammar = ChoiceGrammar(listOf(this, grammar))
fun charRange(start: Char, end: Char): Grammar = CharRangeGrammar(start, end)
