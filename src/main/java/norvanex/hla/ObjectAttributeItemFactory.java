/*
 * Creates the attribute item matching an attribute type. Each item keeps its value as a typed
 * array plus a byte form in byteRep. The int, float, double and char items convert through
 * ByteArray: updateByteRep encodes the array into byteRep, and updateAttribute decodes incoming
 * bytes into the array. The byte item uses byteRep itself as the value, so it needs no conversion.
 */
package norvanex.hla;

/**
 * Creates object attribute items backed by int, float, double, char or byte arrays.
 */
public class ObjectAttributeItemFactory {
	
	/**
	 * Returns null for any type other than the five handled ones.
	 */
	public static ObjectAttributeItem getAttributeItem(AttributeType type) {
		if (type==AttributeType.INT) {
			return new IntegerAttributeItem();
		} else if (type==AttributeType.FLOAT) {
			return new FloatAttributeItem();
		} else if (type==AttributeType.DOUBLE) {
			return new DoubleAttributeItem();
		} else if (type==AttributeType.CHAR) {
			return new CharAttributeItem();
		} else if (type==AttributeType.BYTE) {
			return new ByteAttributeItem();			
		} else {
			return null;
		}
	}
	
	
	private static class IntegerAttributeItem extends ObjectAttributeItem {
		
		private int[] arr;
		
		public IntegerAttributeItem() {
			type = AttributeType.INT;
		}
		
		@Override
		public void initialize(int nelem) {
			super.initialize(nelem);
			// Replaces the array and leaves byteRep as it was. The attribute therefore still
			// counts as undefined, and initializeLogAttributes skips it, until attributeUpdated
			// runs.
			arr = new int[nelem];
		}
		
		@Override
		public void updateByteRep() {
			byteRep = ByteArray.toArray(arr);
		}
		
		@Override
		public void updateAttribute(byte[] newVal) {
			// A first update of an unsized item takes its element count from the byte length; with
			// a type size of 4, 12 bytes give 3 elements. Later updates reuse the array, so its
			// length stays fixed.
			if (arr==null) {
				nelem = newVal.length/AttributeType.INT.getTypeSize();
				arr = new int[nelem];
			}
			ByteArray.fromArray(arr, newVal);
		}
		
		@Override
		public int[] getIntArray() {
			return arr;
		}
	}
	
	private static class FloatAttributeItem extends ObjectAttributeItem {
		
		private float[] arr;
		
		public FloatAttributeItem() {
			type = AttributeType.FLOAT;
		}
		
		@Override
		public void initialize(int nelem) {
			super.initialize(nelem);
			arr = new float[nelem];
		}
		
		@Override
		public void updateByteRep() {
			byteRep = ByteArray.toArray(arr);
		}
		
		@Override
		public void updateAttribute(byte[] newVal) {
			if (arr==null) {
				// Same sizing rule as the int item, using the float type size.
				nelem = newVal.length/AttributeType.FLOAT.getTypeSize();
				arr = new float[nelem];
			}
			ByteArray.fromArray(arr, newVal);
		}

		@Override
		public float[] getFloatArray() {
			return arr;
		}

	}

	private static class DoubleAttributeItem extends ObjectAttributeItem {
		
		private double[] arr;
		
		public DoubleAttributeItem() {
			type = AttributeType.DOUBLE;
		}
		
		@Override
		public void initialize(int nelem) {
			super.initialize(nelem);
			arr = new double[nelem];
		}
		
		@Override
		public void updateByteRep() {
			byteRep = ByteArray.toArray(arr);
		}
		
		@Override
		public void updateAttribute(byte[] newVal) {
			if (arr==null) {
				nelem = newVal.length/AttributeType.DOUBLE.getTypeSize();
				arr = new double[nelem];
			}
			ByteArray.fromArray(arr, newVal);
		}

		@Override
		public double[] getDoubleArray() {
			return arr;
		}

	}

	private static class CharAttributeItem extends ObjectAttributeItem {
		
		private char[] arr;
		
		public CharAttributeItem() {
			type = AttributeType.CHAR;
		}
		
		@Override
		public void initialize(int nelem) {
			arr = new char[nelem];
			super.initialize(nelem);
		}
		
		@Override
		public void updateByteRep() {
			byteRep = ByteArray.toArray(arr);
		}
		
		@Override
		public void updateAttribute(byte[] newVal) {
			if (arr==null) {
				nelem = newVal.length/AttributeType.CHAR.getTypeSize();
				arr = new char[nelem];
			}
			ByteArray.fromArray(arr, newVal);
		}

		@Override
		public char[] getCharArray() {
			return arr;
		}

	}
	
	private static class ByteAttributeItem extends ObjectAttributeItem {
		
		public ByteAttributeItem() {
			type = AttributeType.BYTE;
		}
		
		@Override
		public void initialize(int nelem) {
			super.initialize(nelem);
			// The byte form is the value array itself, so sizing it here makes the attribute
			// defined at once.
			byteRep = new byte[nelem];
		}
		
		@Override
		public void updateByteRep() {
			// the byte representation is the attribute value itself
		}
		
		@Override
		public void updateAttribute(byte[] newVal) {
			// nelem stays -1 until the item is sized, which marks a first update. After that
			// exactly byteRep.length bytes are copied, so newVal must be at least that long.
			if (nelem<0) {
				nelem = newVal.length;
				byteRep = new byte[nelem];
			}
			System.arraycopy(newVal, 0, byteRep, 0, byteRep.length);
		}
	}

}
