package nl.uu.chem.bioinformatics.statquant.parsers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;

/**
 * Reads a tab-separated report into a map from a key (protein, or peptide plus modification) to
 * its quantified peptides. Column indices must be set, by the setters or
 * determineColumnsFromFirstRead, before readFile runs; all default to 0.
 */
public class GenericParser {

    private String ParserName = "GenericParser";
    private float ParserVersion = 0.1f;
    private String filename;
    private String Protein;
    private HashMap<String, String[]> ProteinInfo = new HashMap(); //this hashmap contains all the additional protein info available.
    private QuantifiedAminoAcidSequence QAAS;
    private HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps = new HashMap();
    private RandomAccessFile RF;
    private File GenericFile;
    private HashMap<String, ArrayList<String>> mods = new HashMap();
    private HashMap<String, String> symbol = new HashMap();
    private boolean headerIsRead = false;
    /**
     * When set, the intensities of a peptide that is listed again for the same protein
     * are summed into the existing entry instead of adding a new one.
     */
    private boolean useUniquePeptidesOnly = false;
    /**
     * When set, entries are keyed by peptide sequence (plus modification) instead of protein.
     */
    private boolean usePeptideReport = false;
    private int proteinNameColumn = 0;
    private int peptideColumn = 0;
    private int peptideSignalA = 0;
    private int peptideSignalB = 0;
    private int proteinDescriptionColumn = 0;
    private int PTMpositionColNumber = 0;
    private boolean setColumns = true;
    private int modificationColumn = 0;
    /**
     * Headers are stored in this variable and "headerIndex" is used to determine column indices using a String identifier.
     */
    private ArrayList<String[]> headers = new ArrayList();

    public void run() {
        try {
            GenericFile = new File(filename);
            try {
                readFile();
            } finally {
                // The file is closed also when a bad row ends the read.
                if (RF != null) {
                    RF.close();
                }
            }
        } catch (IOException ex) {
            // The map is still fetched after a logged read error and holds whatever was read
            // before the failure.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        getProtsAndPeps();
    }

    public void readFile() throws IOException {
        String protein = "";
        boolean Peplines = false;
        RF = new RandomAccessFile(this.GenericFile, "r");

        ArrayList<String[]> fileContent = new ArrayList(); //the initial read data (MaxQuant report)
        String line;
        // RandomAccessFile.readLine turns each byte into one char, so multi-byte UTF-8 text is not
        // decoded.
        while ((line = RF.readLine()) != null) {
            // The line is split before it is trimmed, so empty first and last columns keep their
            // places.
            String[] Line_array = line.split("\t", -1);
            line = line.trim();
            // Any line containing "Accession number" counts as a header and is skipped; every
            // other non-blank line is parsed as data.
            Pattern pattern = Pattern.compile(".*Accession number.*");
            Matcher matcher = pattern.matcher(line);

            if (matcher.matches()) {
                Peplines = false;
            } else {
                Peplines = true;
            }
            if (!(line.equalsIgnoreCase("")) && Peplines) {
                // Both signal columns must parse as floats; a non-number or a too-short row throws
                // an unchecked exception that ends the read.
                float _sigA = Float.parseFloat(Line_array[this.peptideSignalA]);
                float _sigB = Float.parseFloat(Line_array[this.peptideSignalB]);
                // Rows with a zero or negative intensity are dropped, so the B/A divisions below
                // never divide by zero.
                if (_sigA > 0 && _sigB > 0) {
                    QAAS = new QuantifiedAminoAcidSequence();
                    if (usePeptideReport == false) {
                        protein = Line_array[this.proteinNameColumn];
                    } else {
                        // The modification joins the key only when PTMpositionColNumber is
                        // positive, so the same peptide with different modifications gets separate
                        // keys.
                        if (PTMpositionColNumber > 0) {
                            String Mod = Line_array[modificationColumn];
                            protein = Line_array[this.peptideColumn] + Mod;
                        } else {
                            protein = Line_array[this.peptideColumn];
                        }
                    }

                    // Only the first row seen for a key is kept as its info.
                    if (ProteinInfo.containsKey(protein) == false) {
                        this.ProteinInfo.put(protein, Line_array);
                    }
                    if (ProtsAndPeps.containsKey(protein)) {
                        /**
                         * When checking the unique ones, we have to sum the intensities
                         * of the peptides which are listed more than once for the same protein.
                         */
                        if (useUniquePeptidesOnly) {
                            //If this peptide has already been identified as peptide belonging to the current protein => add the intensities to the current peptide.
                            boolean unique = true;
                            // A match needs both the same sequence and the same modification text;
                            // the row is then merged into that entry instead of added.
                            for (int t = 0; t < ProtsAndPeps.get(protein).size(); t++) {
                                if (ProtsAndPeps.get(protein).get(t).getSequence().equals(Line_array[this.peptideColumn]) && ProtsAndPeps.get(protein).get(t).getModification().equals(Line_array[modificationColumn])) {
                                    //overwrite
                                    String[] pepinfo = ProtsAndPeps.get(protein).get(t).getPeptideinfo();
                                    float sigA = Float.parseFloat(Line_array[this.peptideSignalA]);
                                    float sigB = Float.parseFloat(Line_array[this.peptideSignalB]);
                                    // Example: stored A=100, B=300 plus this row's A=50, B=150
                                    // gives A=150, B=450 and ratio 3.0.
                                    sigA += Float.parseFloat(pepinfo[this.peptideSignalA]);
                                    sigB += Float.parseFloat(pepinfo[this.peptideSignalB]);
                                    pepinfo[peptideSignalA] = Float.toString(sigA);
                                    pepinfo[peptideSignalB] = Float.toString(sigB);
                                    ProtsAndPeps.get(protein).get(t).setPeptideinfo(pepinfo);
                                    // The ratio is B over A, recomputed from the summed totals
                                    // rather than averaged from per-row ratios.
                                    float ratioBA = (Float.parseFloat(pepinfo[peptideSignalB]) / Float.parseFloat(pepinfo[peptideSignalA]));
                                    ProtsAndPeps.get(protein).get(t).setRatio(ratioBA);
                                    unique = false;
                                    break;
                                }
                            }
                            // Same key, but a sequence and modification not seen before: appended
                            // as a new entry.
                            if (unique == true) {
                                //this peptide belongs to this proteingroup but is not found earlier.
                                QAAS.setSequence(Line_array[this.peptideColumn]);
                                QAAS.setPeptideinfo(Line_array);
                                QAAS.setModification(Line_array[modificationColumn]);
                                float ratioBA = Float.parseFloat(Line_array[this.peptideSignalB]) / Float.parseFloat(Line_array[this.peptideSignalA]);
                                QAAS.setRatio(ratioBA);
                                ProtsAndPeps.get(protein).add(QAAS);
                            }
                        } else {
                            //no uniqueness check => simply add the data
                            //save the relevant info in the QAAS object
                            QAAS.setSequence(Line_array[this.peptideColumn]);
                            QAAS.setPeptideinfo(Line_array);
                            QAAS.setModification(Line_array[modificationColumn]);
                            // Without the uniqueness flag a repeated peptide becomes a separate
                            // entry with its own ratio.
                            float ratioBA = Float.parseFloat(Line_array[this.peptideSignalB]) / Float.parseFloat(Line_array[this.peptideSignalA]);
                            QAAS.setRatio(ratioBA);
                            ProtsAndPeps.get(protein).add(QAAS);

                        }
                    } else {
                        //save the relevant info in the QAAS object
                        QAAS.setSequence(Line_array[this.peptideColumn]);
                        QAAS.setPeptideinfo(Line_array);
                        QAAS.setModification(Line_array[modificationColumn]);
                        float ratioBA = Float.parseFloat(Line_array[this.peptideSignalB]) / Float.parseFloat(Line_array[this.peptideSignalA]);
                        QAAS.setRatio(ratioBA);
                        // The first accepted row for a key starts its list.
                        ArrayList<QuantifiedAminoAcidSequence> QAASlist = new ArrayList();
                        QAASlist.add(QAAS);
                        ProtsAndPeps.put(protein, QAASlist);
                    }
                }
            }
        }
    }

    /**
     * This method reads the headers from the MaxQuant file
     * and determines the indices for the different fields
     * When for example another delimiter must be used, this should be changed here.
     * @throws IOException 
     */
    public void determineColumnsFromFirstRead() throws IOException {
        String protein = "";
        this.GenericFile = new File(filename);
        boolean Peplines = false;

        // Reads up to the first line containing "Accession number". If none exists, headers stays
        // empty and the headerIndex calls below throw.
        RF = new RandomAccessFile(this.GenericFile, "r");

        String line;
        while ((line = RF.readLine()) != null) {
            // Split before trimming, as the data rows are, so an empty first column keeps its place.
            String[] Line_array = line.split("\t");
            line = line.trim();
            Pattern pattern = Pattern.compile(".*Accession number.*");
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                //this is the header line
                headers.add(0, Line_array);
                headers.add(1, Line_array);
                break;
            }
        }
        RF.close();

        // Any of these names absent from the header maps to column 0.
        this.peptideColumn = headerIndex("Sequence");
        this.modificationColumn = headerIndex("Modifications");
        this.peptideSignalA = headerIndex("Intensity 1");
        this.peptideSignalB = headerIndex("Intensity 2");
        this.proteinNameColumn = headerIndex("Accession number");
        this.proteinDescriptionColumn = headerIndex("Description");
    }

    public int headerIndex(String headerName) {
        // Match is exact and case-sensitive; with no break the last matching column wins, and 0 is
        // returned when nothing matches.
        int found = 0;
        String index[] = headers.get(1);
        for (int t = 0; t < index.length; t++) {
            if (index[t].equals(headerName)) {
                found = t;
            }
        }
        return found;
    }

    /**
     * @return the modificationColumn
     */
    public int getModificationColumn() {
        return modificationColumn;
    }

    /**
     * Used to set in which column of the file the info about the modifications is stored
     * @param modificationColumn the modificationColumn to set
     */
    public void setModificationColumn(int modificationColumn) {
        this.modificationColumn = modificationColumn;
    }

    public boolean isUsePeptideReport() {
        return usePeptideReport;
    }

    public void setUsePeptideReport(boolean usePeptideReport) {
        this.usePeptideReport = usePeptideReport;
    }

    public int getPTMpositionColNumber() {
        return PTMpositionColNumber;
    }

    /**
     * A value above zero makes the modification part of the key when the peptide report is used.
     * @param PTMpositionColNumber
     */
    public void setPTMpositionColNumber(int PTMpositionColNumber) {
        this.PTMpositionColNumber = PTMpositionColNumber;
    }

    /**
     * @return the proteinDescriptionColumn
     */
    public int getProteinDescriptionColumn() {
        return proteinDescriptionColumn;
    }

    /**
     * @param proteinDescriptionColumn the proteinDescriptionColumn to set
     */
    public void setProteinDescriptionColumn(int proteinDescriptionColumn) {
        this.proteinDescriptionColumn = proteinDescriptionColumn;
    }

    public void setProteinInfo(HashMap<String, String[]> ProteinInfo) {
        this.ProteinInfo = ProteinInfo;
    }

    public HashMap<String, String[]> getProteinInfo() {
        return ProteinInfo;
    }

    public void setPeptideColumn(int peptideColumn) {
        this.peptideColumn = peptideColumn;
    }

    public void setPeptideSignalA(int peptideSignalA) {
        this.peptideSignalA = peptideSignalA;
    }

    public void setPeptideSignalB(int peptideSignalB) {
        this.peptideSignalB = peptideSignalB;
    }

    public void setProteinNameColumn(int c) {
        this.proteinNameColumn = c;
    }

    public int getPeptideColumn() {
        return peptideColumn;
    }

    public int getPeptideSignalA() {
        return peptideSignalA;
    }

    public int getPeptideSignalB() {
        return peptideSignalB;
    }

    public int getProteinNameColumn() {
        return proteinNameColumn;
    }

    public void setFileName(String fn) {
        this.filename = fn;
    }

    public String getParserName() {
        return ParserName;
    }

    public float getParserVersion() {
        return ParserVersion;
    }

    public void setProtsAndPeps(HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps) {
        this.ProtsAndPeps = ProtsAndPeps;
    }

    public HashMap getProtsAndPeps() {
        return ProtsAndPeps;
    }

    public ArrayList<String[]> getHeaders() {
        return headers;
    }

    /**
     * @return the useUniquePeptidesOnly
     */
    public boolean isUseUniquePeptidesOnly() {
        return useUniquePeptidesOnly;
    }

    /**
     * @param useUniquePeptidesOnly the useUniquePeptidesOnly to set
     */
    public void setUseUniquePeptidesOnly(boolean useUniquePeptidesOnly) {
        this.useUniquePeptidesOnly = useUniquePeptidesOnly;
    }
}
