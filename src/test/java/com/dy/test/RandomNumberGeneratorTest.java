package com.dy.test;

import java.util.Random;

/**
 * Random digits for the register tests: "134" + generateNumber() is an 11-digit phone number.
 */
public class RandomNumberGeneratorTest {

	private static final Random RANDOM = new Random();

	public static String generateNumber() {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			digits.append(RANDOM.nextInt(10));
		}
		return digits.toString();
	}
}
