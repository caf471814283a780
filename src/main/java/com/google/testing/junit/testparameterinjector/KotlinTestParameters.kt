/*
 * Lets a parameterized test pass custom values through calls that never return. Each helper wraps
 * its values as TestParameterValue objects, named when pairs or map entries are given, and throws
 * KotlinDefaultParameterHolderException carrying that list. Because each helper's return type is
 * T, a call type-checks wherever a constructor argument of type T is expected.
 */
package com.google.testing.junit.testparameterinjector

/**
 * Allows to use [_testValues] and [_namedTestValues] in a parameterized test class in combination with
 * [TestParameterInjector]. Interacting with the fields of this class outside of its intended use
 * case results in a custom runtime exception being thrown.
 */
object KotlinTestParameters {
  /**
   * Allows to pass a custom list of test values. Kotlin specific alternative to `@TestParameter`.
   * [TestParameterInjector] injects appropriate values during constructor invocation by
   * matching objects of passed values to constructor parameter types.
   *
   * It is illegal to call this method outside a constructor of a class annotated with
   * [RunWith] in combination with [TestParameterInjector].
   */
  fun <T> _testValues(firstValue: T, vararg otherValues: T): T {
    // firstValue and otherValues are joined in order, so the list always holds at least one value:
    // _testValues(1, 2, 3) gives listOf(1, 2, 3).
    return _testValuesIn(listOf(firstValue, *otherValues))
  }

  /**
   * Allows to pass a custom list of test values. Kotlin specific alternative to `@TestParameter`.
   * [TestParameterInjector] injects appropriate values during constructor invocation by
   * matching objects of passed [values] to constructor parameter types.
   *
   * It is illegal to call this method outside a constructor of a class annotated with
   * [RunWith] in combination with [TestParameterInjector].
   */
  fun <T> _testValuesIn(values: Iterable<T>): T {
    // This throws even for an empty iterable, and the list keeps the iteration order.
    throw KotlinDefaultParameterHolderException(
      values.map { TestParameterValue.wrap(it) })
  }

  /**
   * This method behaves exactly like [_testValues] but allows tests to pass a name for each
   * value. Names are included in the output of a test, which helps to identify them.
   */
  fun <T> _namedTestValues(firstValue: Pair<String, T>, vararg otherValues: Pair<String, T>): T {
    // Each pair's first part becomes the name and its second the value, so ("a" to 1) yields the
    // value 1 named "a".
    throw KotlinDefaultParameterHolderException(
      listOf(firstValue, *otherValues).map { TestParameterValue.wrap(it.second).withName(it.first) })
  }

  /**
   * This method behaves exactly like [_testValuesIn] but allows tests to pass a name for each
   * value. Names are included in the output of a test, which helps to identify them.
   */
  fun <T> _namedTestValuesIn(values: Map<String, T>): T {
    // Entries keep the map's iteration order, and each key names its value; because map keys are
    // unique, no two values share a name.
    throw KotlinDefaultParameterHolderException(
      values.entries.map { TestParameterValue.wrap(it.value).withName(it.key) })
  }

  /**
   * A custom exception that holds the [testParameterValues] passed to calls to
   * [_testValues] and [_namedTestValues] and extends a [RuntimeException] for usage in
   * [TestParameterInjector].
   */
  class KotlinDefaultParameterHolderException(
    val testParameterValues: List<TestParameterValue>
  ) : RuntimeException(
    "KotlinTestParameters.testValues() or KotlinTestParameters.namedTestValues() were used outside of their intended use case." 
  )
}
