/*
 * Checked exception with a message and an optional cause, thrown by the HLA helper and federate
 * calls.
 */
package norvanex.hla.app;

/**
 * Checked exception of the HLA federate framework; the message is kept as given.
 */
public class HLAException extends Exception {

    private static final long serialVersionUID = 1L;

    public HLAException(String message) {
        super(message);
    }

    public HLAException(String message, Throwable cause) {
        super(message, cause);
    }
}
