/*
 * Common supertype of the status events passed to observers during FASTA checking.
 */
package nl.uu.chem.bioinformatics.statquant.events;

public abstract class AbstractEvent {
    
}
