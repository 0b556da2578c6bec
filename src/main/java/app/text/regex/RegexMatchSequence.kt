package app.text.regex

/**
 * Yields the ranges between matches, like a split; getNextMatch returns (index, length) of the next
 * match at or after a search index, or null.
 */
class RegexMatchSequence(
    private val input: CharSequence,
    private val start: Int,
    private val limit: Int,
    private val getNextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = RegexMatchIterator()
    
    private inner class RegexMatchIterator : Iterator<IntRange> {
        private var current: IntRange? = null
        private var count = 0
        private var state = -1 // -1 = needs computing, 0 = no more, 1 = has next
        private var currentStartIndex = start.coerceIn(0, input.length)
        private var nextSearchIndex = currentStartIndex

        private fun computeNext() {
            if (nextSearchIndex < 0) {
                state = 0
                current = null
                return
            }
            
            // Check if we've reached the limit
            if (limit > 0 && ++count >= limit) {
                // With a positive limit, the limit-th range takes all remaining input, so at most
                // limit ranges are produced.
                current = currentStartIndex..input.lastIndex
                nextSearchIndex = -1
                state = 1
                return
            }
            
            // Check if we've reached the end of input
            if (nextSearchIndex > input.length) {
                // Reached only after a zero-length match at the end, so this last range is empty.
                current = currentStartIndex..input.lastIndex
                nextSearchIndex = -1
                state = 1
                return
            }
            
            val match = getNextMatch(input, nextSearchIndex)
            if (match != null) {
                val (index, length) = match
                current = currentStartIndex until index
                currentStartIndex = index + length
                // Step past a zero-length match so it is not found again forever: an empty match
                // at 2 searches next from 3.
                nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
            } else {
                // No more matches
                current = currentStartIndex..input.lastIndex
                nextSearchIndex = -1
            }
            
            state = 1
        }

        override fun next(): IntRange {
            if (state == -1) computeNext()
            if (state == 0) throw NoSuchElementException()
            
            val result = current as IntRange
            current = null
            state = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (state == -1) computeNext()
            return state == 1
        }
    }
}
