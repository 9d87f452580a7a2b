/*
 * Exercises single render options built directly: clamping of numbers, list options addressed by
 * index and by name, the fuzzy name match, the range comment, and the exception thrown when an
 * option is used as a different type than it was declared.
 */
package net.dalmedex.finalrender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FinalRenderOptionTest {

	private static final String[] LEVELS = { "Low", "Medium", "High" };

	@Test
	void numbersAreClampedToTheirRange() {
		// The initial value 12 is above the range 0 to 10, so it is clamped to 10.
		FinalRenderOption quality = new FinalRenderOption(true, "q", FinalRenderOption.OptionType.INT, 12, 0, 10, null);
		assertEquals(10, quality.getInt(), "the initial value is clamped");
		quality.set(-3.7f);
		assertEquals(0, quality.getInt());
		quality.set(2.9f);
		// Truncation toward zero: 2.9 becomes 2, while -3.7 was clamped to the minimum 0.
		assertEquals(2, quality.getInt(), "ints truncate");
		FinalRenderOption blur = new FinalRenderOption(true, "b", FinalRenderOption.OptionType.FLOAT, 0.5f, 0, 1, null);
		blur.set(1.5f);
		assertEquals(1.0f, blur.getFloat());
		FinalRenderOption on = new FinalRenderOption(true, "o", FinalRenderOption.OptionType.BOOLEAN, 0, 0, 0, null);
		// Any non-zero number sets a boolean option to true.
		on.set(5);
		assertEquals(true, on.getBoolean());
	}

	@Test
	void listOptionsKeepToTheirListAndName() {
		// With a list given, the bounds 0 and 0 are not used; values clamp to the list indices 0
		// to 2.
		FinalRenderOption level = new FinalRenderOption(true, "l", FinalRenderOption.OptionType.INT, 1, 0, 0, LEVELS);
		level.set(7);
		assertEquals("High", level.getStringByInt());
		level.set(-1);
		assertEquals("Low", level.getStringByInt());
		// The comment names the list's entries and the default by its name, not by its index.
		assertEquals("[Low,Medium,High] default: Medium", level.getRangeComment());
	}

	@Test
	void setIntByStringMatchesExactlyThenFuzzily() {
		FinalRenderOption level = new FinalRenderOption(true, "l", FinalRenderOption.OptionType.INT, 0, 0, 0, LEVELS);
		level.setIntByString("MEDIUM");
		assertEquals(1, level.getInt());
		// "hi" has no exact match and matches "High" best. A string with no match at all leaves
		// the previous value.
		level.setIntByString("hi");
		assertEquals(2, level.getInt(), "adjacent hits in order score highest");
		level.setIntByString("xyz");
		assertEquals(2, level.getInt(), "no hit leaves the value");
		FinalRenderOption plain = new FinalRenderOption(true, "p", FinalRenderOption.OptionType.INT, 3, 0, 10, null);
		plain.setIntByString("High");
		assertEquals(3, plain.getInt(), "a plain int option is not a list");
	}

	@Test
	void accessOfAnotherTypeThrows() {
		FinalRenderOption prefix = new FinalRenderOption(true, "s", FinalRenderOption.OptionType.STRING, "result", 0, 0, null);
		assertThrows(WrongTypeAccessException.class, ( ) -> prefix.getInt());
		assertThrows(WrongTypeAccessException.class, ( ) -> prefix.set(1.0f));
		assertThrows(WrongTypeAccessException.class, ( ) -> prefix.setIntByString("x"));
	}
}
