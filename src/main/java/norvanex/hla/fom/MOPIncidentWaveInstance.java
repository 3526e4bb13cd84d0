package norvanex.hla.fom;

import norvanex.hla.Ambassador_Interface;

/**
 * Public arrays stay null until MOPIncidentWave.discoverObjects assigns them.
 */
public class MOPIncidentWaveInstance extends MOPInstance {

	/* Attributes: */

	/** wave information: integer array */
	public int oah_iInfo[];
	
	/** wave information: double array */
	public double oah_rInfo[];
	
	/** four component wave data */
	public float oah_fourComp[];	

	public MOPIncidentWaveInstance(Ambassador_Interface ambassador, String objectName,
			int objectHandle) {
		super(ambassador, objectName, objectHandle);
	}

	@Override
	protected MOPClassMeta getClassMeta() {
		return MOPIncidentWave.getInstance();
	}
}
