/*
 * Holds the attribute arrays of one discovered MOP.SlenderSystem3 object;
 * MOPSlenderSystem3.discoverObjects fills them, and getClassMeta ties the object back to that
 * class's shared metadata instance.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPSlenderSystem3Instance extends MOPInstance {

	/**
	 * The element type of each field must match its code in MOPSlenderSystem3.attributeTypes:
	 * int[] with 1, double[] with 3, char[] with 4.
	 */
	public int[] systemInfo;
	public double[] nodeCoordinates;
	public double[] elementOrientation;
	public double[] elementEndResults;
	public double[] nodeResults;
	public int[] elementInfoMap;
	public int[] segmentInfoMap;
	public int[] elementLineMap;
	public int[] elementGeoMap;
	public double[] elementDiameter;
	public double[] elementGeo;
	public char[] resID;
	public int[] resType;
	public int[] segmentResultInfo;
	public double[] segmentCapacity;
	public double[] segmentDiameter;
	
	public MOPSlenderSystem3Instance(Ambassador_Interface ambassador, String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}
	
	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPSlenderSystem3.getInstance();
	}
	
}
