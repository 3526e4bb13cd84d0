/*
 * Wraps HLAAmbassador_Dummy in the AbstractAmbassadorHelper calls and adds its file-based join.
 * getInstance hands out one shared helper over the ambassador's own shared instance, while the
 * public constructor builds an independent pair.
 */
package norvanex.hla.app;

import norvanex.hla.HLAAmbassador_Dummy;

/**
 * The twin of HLAAmbassadorHelper for HLAAmbassador_Dummy, which records to or replays from a log
 * file instead of joining a live federation.
 */
public class HLAAmbassadorDummy_Helper extends AbstractAmbassadorHelper {

    private static HLAAmbassadorDummy_Helper instance;

    private HLAAmbassadorDummy_Helper(HLAAmbassador_Dummy ambassador) {
        super(ambassador);
    }

    /**
     * Public constructor: the new helper has an ambassador of its own and is not stored as the
     * shared instance.
     */
    public HLAAmbassadorDummy_Helper() {
        this(new HLAAmbassador_Dummy());
    }

    /**
     * The shared helper, whose ambassador is HLAAmbassador_Dummy.getInstance().
     */
    public static HLAAmbassadorDummy_Helper getInstance() {
        // Created on the first call and reused after that; its ambassador is the one
        // HLAAmbassador_Dummy.getInstance returns at that moment.
        if (instance == null) {
            instance = new HLAAmbassadorDummy_Helper(HLAAmbassador_Dummy.getInstance());
        }
        return instance;
    }

    /**
     * iLog 1 records to fileName with the given lookahead; any other value replays fileName.
     */
    public void joinFederation(String fileName, String federationName, int iLog, double lookAhead)
            throws HLAException {
        // The cast holds because both constructors give super an HLAAmbassador_Dummy; the returned
        // status goes to check, the only source of the HLAException.
        check(((HLAAmbassador_Dummy) this.ambassador).joinFederation(fileName, federationName, iLog, lookAhead));
    }
}
