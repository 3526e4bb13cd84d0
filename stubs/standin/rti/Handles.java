/*
 * Part of the stand-in HLA RTI (no registry serves an IEEE 1516 RTI): the handle, handle-set and
 * value-map objects its client hands to federates. A handle is the server's number for the class,
 * attribute, object or federate, so handles are equal in every process; hashCode() is that number,
 * unique per kind and not negative.
 */
package standin.rti;

import java.util.HashMap;
import java.util.HashSet;

import hla.rti1516.AttributeHandle;
import hla.rti1516.AttributeHandleSet;
import hla.rti1516.AttributeHandleValueMap;
import hla.rti1516.FederateHandle;
import hla.rti1516.ObjectClassHandle;
import hla.rti1516.ObjectInstanceHandle;

public final class Handles {

	private Handles() {
	}

	abstract static class Handle {
		final int value;

		Handle(int value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && ((Handle) o).value == value;
		}

		@Override
		public int hashCode() {
			return value;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "(" + value + ")";
		}
	}

	public static final class ObjectClass extends Handle implements ObjectClassHandle {
		ObjectClass(int value) {
			super(value);
		}
	}

	public static final class Attribute extends Handle implements AttributeHandle {
		Attribute(int value) {
			super(value);
		}
	}

	public static final class ObjectInstance extends Handle implements ObjectInstanceHandle {
		ObjectInstance(int value) {
			super(value);
		}
	}

	public static final class Federate extends Handle implements FederateHandle {
		Federate(int value) {
			super(value);
		}
	}

	public static final class AttributeSet extends HashSet<AttributeHandle> implements AttributeHandleSet {
		private static final long serialVersionUID = 1L;
	}

	public static final class ValueMap extends HashMap<AttributeHandle, byte[]> implements AttributeHandleValueMap {
		private static final long serialVersionUID = 1L;

		ValueMap(int capacity) {
			super(Math.max(capacity, 1));
		}
	}

	static int[] numbers(AttributeHandleSet set) {
		int[] out = new int[set.size()];
		int i = 0;
		for (AttributeHandle h : set) out[i++] = ((Attribute) h).value;
		return out;
	}

	static AttributeSet set(int[] numbers) {
		AttributeSet set = new AttributeSet();
		for (int n : numbers) set.add(new Attribute(n));
		return set;
	}

	static HashMap<Integer, byte[]> numbers(AttributeHandleValueMap map) {
		HashMap<Integer, byte[]> out = new HashMap<>();
		map.forEach((h, v) -> out.put(((Attribute) h).value, v));
		return out;
	}

	static ValueMap map(HashMap<Integer, byte[]> numbers) {
		ValueMap map = new ValueMap(numbers.size());
		numbers.forEach((n, v) -> map.put(new Attribute(n), v));
		return map;
	}
}
