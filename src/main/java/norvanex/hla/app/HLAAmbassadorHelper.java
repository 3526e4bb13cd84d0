/*
 * Keeps one shared helper bound to an HLAAmbassador instance and adds joining, update requests and
 * attribute ownership transfer, each checked by the inherited check. The no-argument getInstance
 * creates the shared helper once. getInstance with a name replaces it whenever the name differs
 * from the one last requested.
 */
package norvanex.hla.app;

import java.util.Objects;

import norvanex.hla.HLAAmbassador;

/**
 * Adds HLA methods to the HLAAmbassador. 
 *
 */
public class HLAAmbassadorHelper extends AbstractAmbassadorHelper {

    /**
     * Shared by both getInstance methods; currentImplementation stays null until
     * getInstance(String) is first called.
     */
    private static HLAAmbassadorHelper instance;
    private static String currentImplementation;
    
    private HLAAmbassadorHelper() {
        super(HLAAmbassador.getInstance());    
    }

    /**
     * Builds a helper outside the shared instance and leaves instance and currentImplementation
     * unchanged.
     */
    public HLAAmbassadorHelper(String hlaImplemtation) {
        super(HLAAmbassador.getInstance(hlaImplemtation));
    }
    
    public static HLAAmbassadorHelper getInstance()
    {
        if (instance == null) {
            instance = new HLAAmbassadorHelper();
        }
        return instance;
    }

    /**
     * Objects.equals accepts null. For example, getInstance("a") twice returns the same helper,
     * getInstance("b") then replaces it, and after getInstance() alone getInstance(null) reuses
     * the existing helper.
     */
    public static HLAAmbassadorHelper getInstance(String hlaImplemtation)
    {
        if(instance == null || !Objects.equals(currentImplementation, hlaImplemtation)) {
            currentImplementation = hlaImplemtation;
            instance = new HLAAmbassadorHelper(hlaImplemtation);
        }
        return instance;
    }
          
    public void joinFederation(String hostName, int port, String federationName,
                                   String federateName, double lookAhead)
            throws HLAException {
        check(this.ambassador.joinFederation(hostName, port, federationName, federateName, lookAhead));
    }

    public void requestAttributeUpdate(int objectHandle)
            throws HLAException {
        check(this.ambassador.requestAttributeUpdate(objectHandle));
    }

    public void divestAttributeOwnership(int objectHandle, int attributeHandle, int iop)
            throws HLAException {
        check(this.ambassador.divestAttributeOwnership(objectHandle, attributeHandle, iop));
    }

    public void acquireAttributeOwnership(int objectHandle, int attributeHandle, int iop)
            throws HLAException {
        check(this.ambassador.acquireAttributeOwnership(objectHandle, attributeHandle, iop));
    }

}
