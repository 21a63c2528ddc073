/*
 * Checks that the last line main prints is 206 and that hasThreeKeziAndTwoPairs returns false for
 * the fixed lists given.
 */
package taltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class MainTest {

	@Test
	void printsThePickForItsHand() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			Main.main(new String[0]);
		} finally {
			// finally restores System.out even if main throws.
			System.setOut(out);
		}
		// split drops trailing empty strings, so the last element is the last printed line.
		String[] lines = buf.toString(StandardCharsets.UTF_8).split("\\R");
		assertEquals("206", lines[lines.length - 1]);
	}

	@Test
	void refusesAHandWithOnlyTwoKezi() {
		assertFalse(Main.hasThreeKeziAndTwoPairs(List.of(103, 103, 103, 205, 205, 206, 206, 207), List.of(102, 102, 102)));
	}
}
