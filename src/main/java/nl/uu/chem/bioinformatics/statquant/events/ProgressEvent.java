package nl.uu.chem.bioinformatics.statquant.events;

/**
 * Send while a task runs; progress is the percentage done.
 */
public class ProgressEvent extends AbstractEvent {
    private int progress;

    /**
     * Progress is stored as given and is not checked against any range.
     */
    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
