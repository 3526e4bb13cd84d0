package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * Public arrays stay null until MOPLongCrestedWave.discoverObjects assigns them.
 */
public class MOPLongCrestedWaveInstance extends MOPInstance {

	/* Attributes: */

	/** wave information: integer array */
	public int oah_iInfo[];

	/** wave information: double array */
	public double oah_rInfo[];

	/** long crested wave information */
	public float oah_fourInfo[];
	
	/** four component wave data */
	public float oah_fourComp[];

	public MOPLongCrestedWaveInstance(Ambassador_Interface ambassador,
			String objectName, int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPLongCrestedWave.getInstance();
	}

}
