/*
 * Swaps a figure's status array for a new one on each change: putting copies the entries into an
 * array one longer and appends, removing copies all but one entry into an array one shorter.
 */
package unnamed;

/**
 * Puts statuses on figures and takes them off. A figure with no status holds null.
 */
public final class StatusTracker {

    public final void putStatus(TargetCursor figure, int type){
        int count = figure.statuses == null ? 0 : figure.statuses.length;
        Status[] statuses = new Status[count + 1];
        for(int i = 0; i < count; i++){
            statuses[i] = figure.statuses[i];
        }
        statuses[count] = new Status(type);
        figure.statuses = statuses;
    }

    public final void removeStatus(TargetCursor figure, int index){
        // The last status leaves null, not an empty array, so null keeps meaning none.
        if(figure.statuses.length == 1){
            figure.statuses = null;
            return;
        }
        Status[] statuses = new Status[figure.statuses.length - 1];
        for(int i = 0, j = 0; i < figure.statuses.length; i++){
            if(i != index){
                statuses[j++] = figure.statuses[i];
            }
        }
        figure.statuses = statuses;
    }
}
