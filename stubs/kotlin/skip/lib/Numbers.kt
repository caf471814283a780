/*
 * Stand-in for skip.lib's Swift numeric helpers and Core Graphics geometry: Double(...) and ULong(...)
 * conversions, abs, max, CGPoint and CGSize.
 */
package skip.lib

fun Double(value: Number): Double = value.toDouble()

fun ULong(value: Int): ULong = value.toULong()

fun abs(value: Double): Double = kotlin.math.abs(value)

fun <T : Comparable<T>> max(x: T, y: T): T = if (y >= x) y else x

data class CGPoint(val x: Double = 0.0, val y: Double = 0.0) {
    companion object {
        val zero = CGPoint()
    }
}

data class CGSize(val width: Double = 0.0, val height: Double = 0.0) {
    companion object {
        val zero = CGSize()
    }
}
