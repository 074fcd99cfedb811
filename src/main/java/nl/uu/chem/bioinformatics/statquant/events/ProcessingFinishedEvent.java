package nl.uu.chem.bioinformatics.statquant.events;

/**
 * Send when task is finished. The message variable can be used for feedback
 * purposes.
 */
public class ProcessingFinishedEvent extends AbstractEvent {
    private String message;
    
    /**
     * The message is stored as given, so a null message stays null.
     */
    public ProcessingFinishedEvent(String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
}
