package nl.uu.chem.bioinformatics.statquant.model;

import java.util.ArrayList;

/**
 * A peptide with its quantification ratio, modification data and the proteins it was found in.
 */
public class QuantifiedAminoAcidSequence extends AminoAcidSequence {

    private String[] peptideinfo;
    private float ratio;
    private String modification = "";
    private String sequenceWithMods = "";
    /**
     * Differs from sequenceWithMods only by case: getSequenceWithMods and setSequenceWithMods use
     * this list, getsequenceWithMods and setsequenceWithMods use the string.
     */
    private ArrayList<String> SequenceWithMods = new ArrayList();
    private boolean checked = true;
    private ArrayList<String> presentInProteins = new ArrayList();

    /**
     * @return the list of sequences with modifications
     */
    public ArrayList<String> getSequenceWithMods() {
        return SequenceWithMods;
    }

    /**
     * @param SequenceWithMods the list of sequences with modifications to set
     */
    public void setSequenceWithMods(ArrayList<String> SequenceWithMods) {
        this.SequenceWithMods = SequenceWithMods;

    }
    /**
     * Only return the list with modifications if this sequence is checked,
     * otherwise an empty string
     * @return 
     */
    public String getSeqWithMods() {
        String PTMString = "";
        if(isChecked() == true)
        PTMString =  getSequenceWithMods().toString();
        return PTMString;
    }
    /**
     * @return the ratio
     */
    public float getRatio() {
        return ratio;
    }
    public float getLogRatio() {
        // Log base 2 by change of base: ratio 4 gives 2, ratio 0.5 gives -1. A ratio of 0 gives
        // negative infinity, a negative ratio NaN.
        return (float) (Math.log10(this.ratio) / Math.log10(2));
    }
    
    public void setLogRatio(float LogRatio) {
        // Inverse of getLogRatio: a log ratio of 3 stores a ratio of 8.
        this.ratio = (float) Math.pow(2, LogRatio);
    }

    /**
     * @param ratio the ratio to set
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * @return the checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * @param checked the checked to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * @return the sequenceWithMods
     */
    public String getsequenceWithMods() {
        return sequenceWithMods;
    }

    /**
     * @param sequenceWithMods the sequenceWithMods to set
     */
    public void setsequenceWithMods(String sequenceWithMods) {
        this.sequenceWithMods = sequenceWithMods;
    }

    public QuantifiedAminoAcidSequence() {
    }

    public QuantifiedAminoAcidSequence(String sequence) {
        super(sequence);
    }

    /**
     * @return the peptideinfo
     */
    public String[] getPeptideinfo() {
        return peptideinfo;
    }

    /**
     * @param peptideinfo the peptideinfo to set
     */
    public void setPeptideinfo(String[] peptideinfo) {
        this.peptideinfo = peptideinfo;
    }
    public String getModification() {
        return modification;
    }

    public void setModification(String modification) {
        this.modification = modification;
    }

    public int presentInProteinsSize() {
        return presentInProteins.size();
    }

    public boolean addToProteinList(String protein) {
        // A protein is listed once, so a peptide found twice in one entry stays unique.
        return !presentInProteins.contains(protein) && presentInProteins.add(protein);
    }

    public ArrayList<String> getPresentInProteins() {
        return presentInProteins;
    }

    public void setPresentInProteins(ArrayList<String> presentInProteins) {
        this.presentInProteins = presentInProteins;
    }

    public boolean isPeptideUnique() {
        // Also true with no proteins recorded.
        return presentInProteins.size() <= 1;
    }
}
