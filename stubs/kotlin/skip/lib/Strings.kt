/*
 * Stand-in for skip.lib's Swift String members: lowercased, isEmpty and split(separator:maxSplits:) with
 * Swift's rules (empty pieces are dropped and do not count as splits; the rest after maxSplits is one piece).
 */
package skip.lib

fun String.lowercased(): String = lowercase()

val String.isEmpty: Boolean
    get() = length == 0

fun String.split(separator: String, maxSplits: Int = Int.MAX_VALUE): Array<String> {
    val pieces = mutableListOf<String>()
    var start = 0
    var index = indexOf(separator)
    while (index >= 0 && pieces.size < maxSplits) {
        if (index > start) {
            pieces.add(substring(start, index))
        }
        start = index + separator.length
        index = indexOf(separator, start)
    }
    if (start < length) {
        pieces.add(substring(start))
    }
    return Array(pieces)
}
