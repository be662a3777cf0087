package text.grammar

class ChoiceGrammar(sourceGrammars: List<Grammar>) : Grammar(), GrammarGroup {
    // Nested choices are flattened into this one
    override val grammars = sourceGrammars.flatMap {
        // Only one level is flattened; nested choices already flattened themselves when built.
        when (it) {
            is ChoiceGrammar -> it.grammars
            else -> listOf(it)
        }
    }
}
