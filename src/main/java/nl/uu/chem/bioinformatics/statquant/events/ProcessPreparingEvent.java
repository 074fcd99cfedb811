package nl.uu.chem.bioinformatics.statquant.events;

/**
 * Signifies that the masterthread is preparing, the interface shall show an 
 * feedback to show that it is working.
 */
public class ProcessPreparingEvent extends AbstractEvent {
    
}
