/*
 * Fixes the five element types of attribute value arrays, mapping each type code to a byte size
 * and an array class so that callers can size buffers and check arrays. The private constructor
 * means the five constants are the only instances.
 */
package norvanex.hla;

/**
 * The element types an attribute value array can have. Each type has one instance, so types are
 * compared by identity. The type codes are the ones passed to publishClassAttributes and
 * subscribeClassAttributes: 1 int, 2 float, 3 double, 4 char, 5 byte.
 */
public final class AttributeType {

	/**
	 * The sizes in bytes match the Java primitives: 4 for int and float, 8 for double, 2 for char
	 * and 1 for byte.
	 */
	public static final AttributeType INT = new AttributeType(1, 4, int[].class);
	public static final AttributeType FLOAT = new AttributeType(2, 4, float[].class);
	public static final AttributeType DOUBLE = new AttributeType(3, 8, double[].class);
	public static final AttributeType CHAR = new AttributeType(4, 2, char[].class);
	public static final AttributeType BYTE = new AttributeType(5, 1, byte[].class);

	private final int id;
	private final int typeSize;
	private final Class<?> arrayClass;

	private AttributeType(int id, int typeSize, Class<?> arrayClass) {
		this.id = id;
		this.typeSize = typeSize;
		this.arrayClass = arrayClass;
	}

	/**
	 * Returns the type of a type code, or null for a code other than 1 to 5.
	 */
	public static AttributeType getAttributeType(int id) {
		switch (id) {
		case 1: return INT;
		case 2: return FLOAT;
		case 3: return DOUBLE;
		case 4: return CHAR;
		case 5: return BYTE;
		default: return null;
		}
	}

	/**
	 * Size of one element in bytes.
	 */
	public int getTypeSize() {
		return typeSize;
	}

	/**
	 * True when the array token (a zero-length array of the caller's element type) is of this
	 * type.
	 */
	public boolean typeOK(Object token) {
		// Compares the exact runtime class, so new int[0] matches INT, but an Integer[] or null
		// does not.
		return token != null && token.getClass() == arrayClass;
	}

	/**
	 * The type code.
	 */
	public int getID() {
		return id;
	}
}
