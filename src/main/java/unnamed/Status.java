package unnamed;

/**
 * A status on a figure, put there when a queued follow-up lands.
 */
public final class Status {

    /** Id of the action that put it. */
    public int statusType;

    public Status(int statusType){
        this.statusType = statusType;
    }
}
