package nl.uu.chem.bioinformatics.statquant.model;

/**
 * A chain of amino acids, held as its one-letter sequence.
 */
public class AminoAcidSequence {

    private String sequence;

    /**
     * This constructor leaves the sequence null until setSequence is called.
     */
    public AminoAcidSequence() {
    }

    public AminoAcidSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
