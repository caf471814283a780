/*
 * Runs the nested Grid class through JUnitCore and checks that the KotlinTestParameters
 * default-value helpers make the test runner call grid once for every combination of values. Each
 * run appends its four values to the shared runs list, which is cleared first, while a listener
 * collects each finished method name. The resulting set and names show that named helpers pass the
 * value and show the name. The test also checks that the helper class is loaded from the
 * target/classes folder.
 */
package com.google.testing.junit.testparameterinjector

import com.google.testing.junit.testparameterinjector.KotlinTestParameters._namedTestValues
import com.google.testing.junit.testparameterinjector.KotlinTestParameters._namedTestValuesIn
import com.google.testing.junit.testparameterinjector.KotlinTestParameters._testValues
import com.google.testing.junit.testparameterinjector.KotlinTestParameters._testValuesIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith

class KotlinTestParametersTest {
  @RunWith(TestParameterInjector::class)
  class Grid {
    @Test
    fun grid(@TestParameter width: Int = _testValues(320, 768),
             @TestParameter theme: String = _namedTestValues("day" to "light", "night" to "dark"),
             @TestParameter scale: Double = _testValuesIn(listOf(1.0, 2.0)),
             @TestParameter lang: String = _namedTestValuesIn(mapOf("german" to "de"))) {
      runs.add("$width $theme $scale $lang")
    }
  }

  @Test
  fun runsTheMethodOncePerCombinationWithTheGivenNames() {
    runs.clear()
    val names = mutableListOf<String>()
    val core = JUnitCore()
    core.addListener(object : org.junit.runner.notification.RunListener() {
      override fun testFinished(description: org.junit.runner.Description) { names.add(description.methodName) }
    })
    val result = core.run(Grid::class.java)

    assertEquals(result.failures.toString(), 0, result.failureCount)
    assertEquals(8, result.runCount)
    assertEquals(setOf("320 light 1.0 de", "320 light 2.0 de", "320 dark 1.0 de", "320 dark 2.0 de",
                       "768 light 1.0 de", "768 light 2.0 de", "768 dark 1.0 de", "768 dark 2.0 de"), runs.toSet())
    // Plain values appear as name=value and named ones by their name alone, e.g.
    // grid[width=320,day,scale=1.0,german].
    assertTrue(names.toString(), "grid[width=320,day,scale=1.0,german]" in names)
    assertTrue(names.toString(), names.all { it.contains("day") || it.contains("night") })
    // The first commit's helpers are the ones that load, not the library's copy.
    assertTrue(KotlinTestParameters::class.java.protectionDomain.codeSource.location.path.endsWith("target/classes/"))
  }

  companion object {
    /**
     * Held in the companion so the Grid instances that JUnitCore creates all write to one list.
     */
    val runs = mutableListOf<String>()
  }
}
