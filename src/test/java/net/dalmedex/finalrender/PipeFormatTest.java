/*
 * Checks the byte layouts FinalRenderPipe writes: float blocks with and without a type tag, and a
 * light command wrapped around its float block. It also checks how FinalRenderTest formats elapsed
 * seconds into a time string.
 */
package net.dalmedex.finalrender;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The byte forms sent to the renderer, and the times shown after a render */
class PipeFormatTest {

	@Test
	void floatBlocksAreCountThenBigEndianFloats() {
		byte[] bytes = FinalRenderPipe.arrayToBytes(new float[] { 1.0f, -2.5f });
		// Header "{f,2," is 5 bytes, then 2 big-endian floats of 4 bytes each, then "}", so 5 + 8
		// + 1 = 14 bytes.
		assertEquals("{f,2,", new String(bytes, 0, 5, StandardCharsets.ISO_8859_1));
		ByteBuffer values = ByteBuffer.wrap(bytes, 5, 8);
		assertEquals(1.0f, values.getFloat());
		assertEquals(-2.5f, values.getFloat());
		assertEquals('}', bytes[13]);
		assertEquals(14, bytes.length);
		// Passing false drops the "f," tag, so the header starts directly with the count.
		assertEquals("{3,", new String(FinalRenderPipe.arrayToBytes(new float[3], false), 0, 3, StandardCharsets.ISO_8859_1));
	}

	@Test
	void lightsAreANamedCommandWithTheirValues() {
		float[] values = { 0.5f, 1, 1, 1 };
		byte[] bytes = FinalRenderPipe.createLightBytes(values, "before".getBytes( ), "light_", 3);
		String head = "beforesetupLight(*light_3?$";
		assertEquals(head, new String(bytes, 0, head.length( ), StandardCharsets.ISO_8859_1));
		// The light's float block sits between the named head and the final ")".
		assertArrayEquals(FinalRenderPipe.arrayToBytes(values), Arrays.copyOfRange(bytes, head.length( ), bytes.length - 1));
		assertEquals(')', bytes[bytes.length - 1]);
	}

	@Test
	void timesAreHoursMinutesSecondsAndDays() {
		assertEquals("00:00:05.250", FinalRenderTest.getTimeStr(5.25));
		assertEquals("01:02:05.500", FinalRenderTest.getTimeStr(3725.5));
		// 90061 seconds is 1 day plus 3661 seconds, shown as 01:01:01.000. Only the first 19
		// characters are compared for two days, so the tiny fraction cannot change the result.
		assertEquals("1 day 01:01:01.000", FinalRenderTest.getTimeStr(90061));
		assertEquals("2 days 00:00:00.000", FinalRenderTest.getTimeStr(172800.0001).substring(0, 19));
	}
}
