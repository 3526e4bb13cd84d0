/*
 * Represents one discovered external-force object, holding its attribute arrays as public fields
 * and adding two derived, read-only attributes, totalForce and totalMoment. Both derived names are
 * reported by getAttributeNames with length 1, and getDoubleAttribute answers them with a wrapper
 * that computes a magnitude from the force attribute on each read.
 */
package norvanex.hla.fom;

import java.util.Collection;
import java.util.HashSet;

import norvanex.hla.Ambassador_Interface;

public class MOPExternalForceInstance extends MOPInstance {

	/* Attributes: */

	/** force information integer array */
	public int iInfoFor[];

	/** force information double array */
	public double dInfoFor[];

	/** force information char array */
	public char cInfoFor[];

	/** force */
	public double force[];

	/** attackPoint */
	public double attackPoint[];

	/** totalForce **/
	private static final String TOTAL_FORCE_ATTRIBUTE_NAME = "totalForce";

	/** totalMoment **/
	private static final String TOTAL_MOMENT_ATTRIBUTE_NAME = "totalMoment";

	public MOPExternalForceInstance(Ambassador_Interface ambassador, String objectName,
                                    int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPExternalForce.getInstance();
	}

	@Override
	public int getAttributeArrayLength(String attributeName) {
		// The two derived names report length 1 without consulting the base map.
		if (TOTAL_FORCE_ATTRIBUTE_NAME.equals(attributeName)
				|| TOTAL_MOMENT_ATTRIBUTE_NAME.equals(attributeName))
			return 1;
		return super.getAttributeArrayLength(attributeName);
	}

	@Override
	public Collection<String> getAttributeNames() {
		// Copies the base names into a new set so adding the derived names leaves the base key set
		// untouched; the base call throws IllegalStateException if no attribute was registered
		// yet.
		Collection<String> attributeNames = new HashSet<String>(super
				.getAttributeNames());
		attributeNames.add(TOTAL_FORCE_ATTRIBUTE_NAME);
		attributeNames.add(TOTAL_MOMENT_ATTRIBUTE_NAME);
		return attributeNames;
	}

	@Override
	public MOPDoubleAttribute getDoubleAttribute(String attributeName) {
		// Both derived attributes wrap the same force attribute; the flag picks which triple of it
		// is used.
		if (TOTAL_FORCE_ATTRIBUTE_NAME.equals(attributeName))
			return new TotalDoubleAttribute(super
					.getDoubleAttribute("force"), false);
		if (TOTAL_MOMENT_ATTRIBUTE_NAME.equals(attributeName))
			return new TotalDoubleAttribute(super
					.getDoubleAttribute("force"), true);
		return super.getDoubleAttribute(attributeName);
	}

	/**
	 * A MOPDoubleAttribute containing only one positive value, the total
	 * force or moment on the object
	 */
	private class TotalDoubleAttribute implements MOPDoubleAttribute {

		private MOPDoubleAttribute force;
		private final boolean isMoment;
		private final double abs[] = new double[1];

		public TotalDoubleAttribute(MOPDoubleAttribute force,
				boolean isMoment) {
			this.force = force;
			this.isMoment = isMoment;
		}

		public double[] getValues() {
			double[] theForces = force.getValues();
			// The force triple is read from indices 0 to 2 and the moment triple from 3 to 5; a
			// shorter array throws ArrayIndexOutOfBoundsException. Example: 3, 4, 0 gives sqrt(9 +
			// 16 + 0) = 5.
			int offset = isMoment ? 3 : 0;
			double x = theForces[0 + offset];
			double y = theForces[1 + offset];
			double z = theForces[2 + offset];
			abs[0] = Math.sqrt((x * x) + (y * y) + (z * z));
			// The same one-element array is returned and overwritten on every call.
			return abs;
		}

		public void setValues(double[] values) {
			throw new IllegalStateException("Cannot set");
		}

		public void acquireAttributeOwnership() {
		}

		public int getSize() {
			return 1;
		}
	}

}
