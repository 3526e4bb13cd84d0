/*
 * Holds one group's 1-based index, id, status and winch count, all fixed at construction and read
 * only through getters.
 */
package norvanex.hla.controller;

/**
 * A snapshot of one winch group of the ControlInterpreter.
 */
public class WinchGroupInfo {

    private final int index;
    private final String id;
    private final String status;
    /**
     * The count is kept as passed in; nothing here checks it against any array of winches.
     */
    private final int nrOfWinches;

    public WinchGroupInfo(int index, String id, String status, int nrOfWinches) {
        this.index = index;
        this.id = id;
        this.status = status;
        this.nrOfWinches = nrOfWinches;
    }

    //1-based group number
    public int getIndex() {
        return index;
    }

    public String getID() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public int getNrOfWinches() {
        return nrOfWinches;
    }
}
