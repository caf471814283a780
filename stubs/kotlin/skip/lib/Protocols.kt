/*
 * Stand-in for skip.lib's Swift protocols and hashing: Error, CaseIterable with its companion's allCases,
 * RawRepresentable and Hasher.combine, which mixes one value into a running hash.
 */
package skip.lib

interface Error

interface CaseIterable

interface CaseIterableCompanion<T> {
    val allCases: Array<T>
}

interface RawRepresentable<RawValue> {
    val rawValue: RawValue
}

object Hasher {
    fun combine(hash: Int, value: Any?): Int = 31 * hash + (value?.hashCode() ?: 0)
}

/// A Swift tuple of three values.
data class Tuple3<E0, E1, E2>(val element0: E0, val element1: E1, val element2: E2)
