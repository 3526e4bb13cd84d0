/*
 * Reads and writes a text attribute that the ambassador holds as a fixed-length char array,
 * trimming on read and padding with spaces on write.
 */
package norvanex.hla.fom;

import java.util.Arrays;

import norvanex.hla.Ambassador_Interface;

public class MOPStringAttribute extends MOPAttributeInstanceImpl {

	public MOPStringAttribute(Ambassador_Interface ambassador, int objectHandle, int attributeHandle) {
		super(ambassador, objectHandle, attributeHandle);
	}
	
	public String getValue() {
		char[] values = ambassador.getCharacterAttribute(objectHandle, attributeHandle);
		// trim also drops leading spaces, so a value that starts with spaces does not read back
		// unchanged.
		return String.valueOf(values).trim();
	}
	
	public void setValue(String value) {
		char[] values = ambassador.getCharacterAttribute(objectHandle, attributeHandle);
		char[] newValues = value.toCharArray();
		// The new text is written into the array returned by getCharacterAttribute, so its length
		// never changes. A value longer than the array makes arraycopy throw; with a length of 8,
		// "XY" is stored as "XY" followed by six spaces.
		System.arraycopy(newValues, 0, values, 0, newValues.length);
		// pad the rest so no characters of a longer previous value remain
		Arrays.fill(values, newValues.length, values.length, ' ');
		ambassador.attributeUpdated(objectHandle, attributeHandle);
	}
	
}
