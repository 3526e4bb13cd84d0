/*
 * Keeps ints in an array that starts with 8 slots and doubles whenever it fills, then hands back a
 * copy trimmed to the count added.
 */
package norvanex.utility;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList {

	private int[] values = new int[8];
	private int size;

	public void add(int value) {
		if (size == values.length) {
			// Doubling from 8 gives 16, 32, 64 slots, so n adds need only about log2(n) copies.
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	/**
	 * A copy of exactly the added values, empty (never null) when nothing was added.
	 */
	public int[] toArray() {
		return Arrays.copyOf(values, size);
	}
}
