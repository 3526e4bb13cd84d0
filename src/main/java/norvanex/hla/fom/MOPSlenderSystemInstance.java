/*
 * Holds the attribute arrays of one object and returns the shared MOPSlenderSystem metadata
 * instance from getClassMeta.
 */
package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

public class MOPSlenderSystemInstance extends MOPInstance {
	public int[] systemInfo;
	public double[] segmentDiameter;
	public double[] segmentCapacity;
	public int[] nodeElementMap;
	public int[] elementSegmentMap;
	public int[] elementLineMap;
	public double[] nodeCoordinates;
	public double[] elementResults;
		
	public MOPSlenderSystemInstance(Ambassador_Interface ambassador, String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}
	
	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPSlenderSystem.getInstance();
	}
}
