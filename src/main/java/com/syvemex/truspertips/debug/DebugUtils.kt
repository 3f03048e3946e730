/*
 * Kotlin language samples kept inside a class whose private constructor lets only code in the
 * class create it, so its instance methods, main included, cannot be called from outside.
 * Companion constants and the nested Utils object are reachable without an instance.
 */
package com.syvemex.truspertips.debug

class DebugUtils private constructor() {

	companion object {
		@JvmField
		val TAG: String = DebugUtils::class.java.simpleName
		const val INTEGER_ONE = 1
	}

	class A {

	}

	data class User(val name: String, val age: Int)

	object Utils {
		fun square(x: Int): Int = x * x
	}

	fun main(args: Array<String>) {

		sayHello("Hi.", "lang")

		val a = A()

		// print returns Unit, and apply adds a space after each number, giving "1 2 … 10 ".
		for (i in 1..10) print(i).apply { print(" ") }

		val rangeList = listOf<IntRange>(1..5)
		val map = mapOf<Int, String>(1 to "A", 2 to "B", 3 to "C")

		for(rang in rangeList) {
			println(rang)
		}

		val filteredMap: MutableMap<Int, String> = mutableMapOf()
		// Keeps keys above 1, so only 2 -> B and 3 -> C are printed.
		for ((key, value) in map) {
			if (key > 1) {
				filteredMap[key] = value
			}
		}

		for ((key, value) in filteredMap) {
			println("$key -> $value")
		}

		val sum = sum(2, 3)
		print(sum)

		val square = Utils.square(10)
		println(square)

		// Extension call: 3 * 3 gives 9.
		val triple = 3.triple()
		println(triple)
	}

	fun Int.triple(): Int {
		return this * 3
	}

	/**
	 * sum(2, 3) gives 5, and no arguments give 0.
	 */
	fun sum(vararg numbers: Int): Int {
		var result = 0
		for (number in numbers) {
			result += number
		}
		return result
	}

	fun sayHello(name: String) {
		// Overload resolution favours the one-parameter version over the default argument, so this
		// calls the two-parameter version with "Hi." and prints "Hello, Hi. <name>".
		sayHello("Hi.", name)
	}

	fun sayHello(
		prefix: String = "Hi.",
		name: String
	) {
		println("Hello, $prefix $name")
	}
}
