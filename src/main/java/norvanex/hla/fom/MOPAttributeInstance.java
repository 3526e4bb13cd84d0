/*
 * Interface for one object's attribute that can request its ownership and report its size.
 */
package norvanex.hla.fom;

public interface MOPAttributeInstance {
	void acquireAttributeOwnership();

	int getSize();
	
}
