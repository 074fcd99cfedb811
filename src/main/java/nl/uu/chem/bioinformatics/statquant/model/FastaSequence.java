package nl.uu.chem.bioinformatics.statquant.model;

/**
 * One FASTA record: the sequence with the identifier and description from its title line.
 */
public class FastaSequence extends AminoAcidSequence {

    private String identifier;
    private String description;

    /**
     * Identifier and description are stored as passed, with no check for null or empty values.
     */
    public FastaSequence(String sequence, String identifier, String description) {
        super(sequence);
        this.identifier = identifier;
        this.description = description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return description;
    }
}
