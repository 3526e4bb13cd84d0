/*
 * Describes what a log holds: classes (Cls) with their attributes (Attr), and objects (Obj) that
 * point to a class and carry their own attribute list and sizes. Attr works out at construction
 * which double attributes hold horizontal positions, so code that shifts positions needs only the
 * flags, the index and the stride.
 */
package norvanex.hla.log;

import java.io.Serializable;

import norvanex.hla.AttributeType;

/**
 * Descriptions of the logged classes, attributes and objects, stored in the log header. They are
 * serialized there, and LogFileReader accepts only java.lang, java.util and this package when
 * reading them back, so every field is a plain value.
 */
public class LogItems {

	/**
	 * A logged attribute: its name, its type code (AttributeType.getID(), 0 when the attribute has
	 * no type) and whether it is logged only once (static).
	 * <p>
	 * isXYPos marks the double attributes that hold horizontal positions, which LogFileTransformer
	 * shifts: "position" and "est_position" of a body or reference point hold one x,y pair at
	 * getXYIndex() (a winch's "position" is its length); "nodeCoordinates" (isXYMulti) holds x,y,z
	 * node triplets, so a pair starts every getXYStride() elements.
	 */
	public static class Attr implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final int type;
		private final boolean staticUpdate;
		public final boolean isXYPos;
		public final boolean isXYMulti;
		private final int xyIndex;
		private final int xyStride;

		/**
		 * classID must not be null, since equals is always called on it; it decides only isXYPos
		 * and is not kept.
		 */
		public Attr(String classID, String id, AttributeType type, boolean staticUpdate) {
			this.id = id;
			// Storing the type's id rather than the AttributeType keeps the serialized form to a
			// plain int; getAttributeType maps it back.
			this.type = (type == null) ? 0 : type.getID();
			this.staticUpdate = staticUpdate;
			boolean isDouble = (type == AttributeType.DOUBLE);
			this.isXYMulti = isDouble && id.equals("nodeCoordinates");
			boolean bodyPosition = classID.equals("MOP.Body") || classID.equals("MOP.ReferencePoint");
			// nodeCoordinates counts for any class, while position and est_position count only for
			// the two named classes, so the same name in another class is not shifted. Example: a
			// double "position" of MOP.Body gives isXYPos true, index 0 and stride 1.
			this.isXYPos = isXYMulti
					|| (isDouble && bodyPosition && (id.equals("position") || id.equals("est_position")));
			// Every position attribute flagged here has its pair at the start, so the index is
			// always 0.
			this.xyIndex = 0;
			this.xyStride = isXYMulti ? 3 : 1;
		}

		public String getID() {
			return id;
		}

		/**
		 * Null when the attribute had no type when logged.
		 */
		public AttributeType getAttributeType() {
			return AttributeType.getAttributeType(type);
		}

		public boolean isStaticUpdate() {
			return staticUpdate;
		}

		/**
		 * Index of the first x of an x,y pair within the attribute's doubles.
		 */
		public int getXYIndex() {
			return xyIndex;
		}

		/**
		 * Number of doubles from one x,y pair to the next (isXYMulti only).
		 */
		public int getXYStride() {
			return xyStride;
		}
	}

	/**
	 * A logged class with its attributes.
	 */
	public static class Cls implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final Attr[] attributes;

		public Cls(String id, Attr[] attributes) {
			this.id = id;
			// The array is kept as passed, not copied, so getAttributes hands back the caller's
			// own array.
			this.attributes = attributes;
		}

		public String getID() {
			return id;
		}

		public Attr[] getAttributes() {
			return attributes;
		}
	}

	/**
	 * A logged object: its name, class, logged attributes and, per attribute, the size of its value
	 * in bytes.
	 */
	public static class Obj implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final Cls cls;
		private final Attr[] attributes;
		private final int[] nelems;

		public Obj(String id, Cls cls, Attr[] attributes, int[] nelems) {
			this.id = id;
			this.cls = cls;
			this.attributes = attributes;
			this.nelems = nelems;
		}

		public String getID() {
			return id;
		}

		public Cls getCls() {
			return cls;
		}

		public Attr[] getAttributes() {
			return attributes;
		}

		public int[] getNElems() {
			return nelems;
		}
	}
}
