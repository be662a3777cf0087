package text.grammar

class SequenceGrammar(sourceGrammars: List<Grammar>) : Grammar(), GrammarGroup {
    // Nested sequences are flattened into this one
    override val grammars = sourceGrammars.flatMap {
        // Only one level is flattened; nested sequences already flattened themselves when built.
        when (it) {
            is SequenceGrammar -> it.grammars
            else -> listOf(it)
        }
    }
}
