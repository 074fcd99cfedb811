/*
 * Parses a tab-separated quantitation export into per-protein lists of peptide measurements. Each
 * line starting with PROTEIN holds one protein row. The line after it is a peptide header, and the
 * non-empty lines that follow are peptide rows until the next PROTEIN line. Column positions come
 * from the setters or from determineColumnsFromFirstRead, which looks them up by header name
 * before run is called. run reads the whole file once, adding to ProteinInfo and ProtsAndPeps,
 * which are never cleared between calls.
 */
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

public class MSQuantParser {

    private String ParserName = "MSQuantParser";
    private float ParserVersion = 0.1f;
    private String filename;
    private String Protein;
    /**
     * Maps a protein name to the split cells of the first PROTEIN row seen with that name; later
     * rows with the same name are not stored here.
     */
    private HashMap<String, String[]> ProteinInfo = new HashMap();
    private QuantifiedAminoAcidSequence QAAS;
    /**
     * Maps a protein name to its accepted peptides in file order; a name gets a list only once one
     * of its peptides has two positive signals.
     */
    private HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps = new HashMap();
    private RandomAccessFile RF;
    private File MSQfile;
    /**
     * Set once the line before the first PROTEIN line is captured, so later PROTEIN lines and
     * later calls to run skip that look-back.
     */
    private boolean headerIsRead = false;
    private boolean useUniquePeptidesOnly = false;
    private boolean usePeptideReport = false;
    private int proteinNameColumn = 0;
    private int peptideColumn = 0;
    private int peptideSignalA = 0;
    private int peptideSignalB = 0;
    private int proteinDescriptionColumn = 0;
    private int PTMpositionColNumber = 0;
    /**
     * When true, updateColumnInfo replaces the peptide column fields with positions found by
     * header name.
     */
    private boolean setColumns = true;
    /**
     * Used as is until a setter or a header lookup replaces it.
     */
    private int modificationColumn = 36;

    public int getModificationColumn() {
        return modificationColumn;
    }

    public void setModificationColumn(int modificationColumn) {
        this.modificationColumn = modificationColumn;
    }

    public boolean isUsePeptideReport() {
        return usePeptideReport;
    }

    public void setUsePeptideReport(boolean usePeptideReport) {
        this.usePeptideReport = usePeptideReport;
    }
    /**
     * Each PROTEIN block inserts its peptide header at position 1 and pushes older entries back,
     * so index 1 is always the latest header, which headerIndex reads.
     */
    private ArrayList<String[]> headers = new ArrayList();

    public void run() {

        try {
            // setFileName must have been called first, as the file is built from that name.
            MSQfile = new File(this.filename);
            try {
                readFile();
            } finally {
                // The file is closed also when a bad row ends the read.
                if (RF != null) {
                    RF.close();
                }
            }

        } catch (IOException ex) {
            // Only IOExceptions are logged here; a NumberFormatException from a peptide row passes
            // out of run.
            Logger.getLogger("global").log(Level.SEVERE, null, ex);
        }
        getProtsAndPeps();
    }

    public int getPTMpositionColNumber() {
        return PTMpositionColNumber;
    }

    public void setPTMpositionColNumber(int PTMpositionColNumber) {
        this.PTMpositionColNumber = PTMpositionColNumber;
    }

    public int getProteinDescriptionColumn() {
        return proteinDescriptionColumn;
    }

    public void setProteinDescriptionColumn(int proteinDescriptionColumn) {
        this.proteinDescriptionColumn = proteinDescriptionColumn;
    }

    public void setProteinInfo(HashMap<String, String[]> ProteinInfo) {
        this.ProteinInfo = ProteinInfo;
    }

    public HashMap<String, String[]> getProteinInfo() {
        return this.ProteinInfo;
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
        return this.ParserName;
    }

    public float getParserVersion() {
        return this.ParserVersion;
    }

    public void setProtsAndPeps(HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps) {
        this.ProtsAndPeps = ProtsAndPeps;
    }

    public HashMap getProtsAndPeps() {
        return ProtsAndPeps;
    }

    public ArrayList<String[]> getHeaders() {
        return this.headers;
    }

    public boolean isUseUniquePeptidesOnly() {
        return useUniquePeptidesOnly;
    }

    public void setUseUniquePeptidesOnly(boolean useUniquePeptidesOnly) {
        this.useUniquePeptidesOnly = useUniquePeptidesOnly;
    }

    /**
     * Returns the position of the last cell in the latest peptide header equal to headerName, or 0
     * when none matches, the same as a match in the first column. For cells Sequence,
     * Modifications, Intensity 1, Intensity 2, a lookup of "Intensity 2" gives 3. At least two
     * header entries must exist, or get(1) throws IndexOutOfBoundsException.
     */
    public int headerIndex(String headerName) {
        String[] index = this.headers.get(1);
        int found = 0;
        for (int t = 0; t < index.length; t++) {
            if (index[t].equals(headerName)) {
                found = t;
            }
        }
        return found;
    }

    /**
     * Prints the four positions so the chosen columns can be checked by eye.
     */
    private void updateColumnInfo() {
        if (this.setColumns) {
            System.out.println("Finding columns...");
            this.peptideColumn = headerIndex("Sequence");
            this.modificationColumn = headerIndex("Modifications");
            this.peptideSignalA = headerIndex("Intensity 1");
            this.peptideSignalB = headerIndex("Intensity 2");
            System.out.println(this.peptideColumn + " " + this.modificationColumn + " " + this.peptideSignalA + " " + this.peptideSignalB);
        }
    }

    /**
     * Scans to the first PROTEIN line, stores the line after it as both header entries and fills
     * the peptide columns by name; the protein name column is left as set. With no PROTEIN line no
     * header is stored and headerIndex throws IndexOutOfBoundsException.
     */
    public void determineColumnsFromFirstRead() throws IOException {
        String protein = "";
        MSQfile = new File(this.filename);
        boolean Peplines = false;
        RF = new RandomAccessFile(MSQfile, "r");
        String line;
        while ((line = this.RF.readLine()) != null) {
            line = line.trim();
            String[] Line_array = line.split("\t");

            Pattern pattern = Pattern.compile("^PROTEIN.*");
            Matcher matcher = pattern.matcher(line);
            boolean matchFound = matcher.matches();
            if (matchFound) {
                // The header is the line directly after the PROTEIN marker.
                String hline = RF.readLine().trim();
                this.headers.add(0, hline.split("\t"));
                this.headers.add(1, hline.split("\t"));
                break;

            }
        }
        // Closing here means run reopens the file and reads it from the start.
        RF.close();

        this.peptideColumn = headerIndex("Sequence");
        this.modificationColumn = headerIndex("Modifications");
        this.peptideSignalA = headerIndex("Intensity 1");
        this.peptideSignalB = headerIndex("Intensity 2");
    }

    /**
     * Reads every line, switching to a new protein at each PROTEIN line and turning the rows after
     * its header into peptides. RF is left open for run to close.
     */
    private void readFile() throws IOException {
        String protein = "";
        boolean Peplines = false;
        this.RF = new RandomAccessFile(MSQfile, "r");
        // Holds, for each line read, the file offset just after that line, so the last entry is
        // the end of the current line.
        ArrayList<Object> RAFilePointers = new ArrayList();
        String line;
        while ((line = this.RF.readLine()) != null) {
            RAFilePointers.add(RF.getFilePointer());
            // The line is split before it is trimmed, and with a limit of -1, so trailing empty
            // cells are kept and every configured column is in range.
            String[] Line_array = line.split("\t", -1);
            line = line.trim();

            Pattern pattern = Pattern.compile("^PROTEIN.*");
            Matcher matcher = pattern.matcher(line);
            boolean matchFound = matcher.matches();
            if (matchFound) {
                if (this.headerIsRead == false) {
                    int RAFlength = RAFilePointers.size();
                    this.RF.seek(Long.parseLong(RAFilePointers.get(RAFlength - 3).toString()));
                    String oldLine = RF.readLine();
                    oldLine = oldLine.trim();
                    String[] oldLine_array = oldLine.split("\t");
                    this.headers.add(0, oldLine_array);
                    // Returns to just after the PROTEIN line so the header read below gets the
                    // right line.
                    this.RF.seek(Long.parseLong(RAFilePointers.get(RAFlength - 1).toString()));
                    this.headerIsRead = true;
                }

                // The name comes from the PROTEIN row itself, using proteinNameColumn, which run
                // never sets.
                protein = Line_array[proteinNameColumn];
                if (this.ProteinInfo.containsKey(protein) == false) //first time we are seeing this protein, let's read the information
                {
                    this.ProteinInfo.put(protein, Line_array);
                } //start adding peptides to that information
                Peplines = false;
                // Reading the peptide header here keeps it from being parsed as a peptide row.
                String hline = RF.readLine().trim();
                this.headers.add(1, hline.split("\t"));
                Peplines = true;

            } else {

                // Blank lines and all lines before the first PROTEIN line are skipped.
                if (line.equalsIgnoreCase("") || Peplines == false) {
                } else {
                    boolean pepOK = false;
                    float _sigA = Float.parseFloat(Line_array[this.peptideSignalA]);
                    float _sigB = Float.parseFloat(Line_array[this.peptideSignalB]);
                    // A row is dropped when either signal is zero, negative or NaN, which also
                    // keeps the B/A division from dividing by zero; for example A=0, B=5 is
                    // skipped.
                    if (!(_sigA > 0 && _sigB > 0)) {
                    } else {
                        // A new object is made for each accepted row, and it is discarded when the
                        // row is merged into an existing peptide.
                        QAAS = new QuantifiedAminoAcidSequence();
                        if (ProtsAndPeps.containsKey(protein) == false) {
                            QAAS.setSequence(Line_array[this.peptideColumn]);
                            QAAS.setPeptideinfo(Line_array);
                            QAAS.setModification(Line_array[modificationColumn]);
                            // The ratio is B over A; A=200 and B=50 give 0.25.
                            float ratioBA = Float.parseFloat(Line_array[this.peptideSignalB]) / Float.parseFloat(Line_array[this.peptideSignalA]);
                            QAAS.setRatio(ratioBA);

                            ArrayList<QuantifiedAminoAcidSequence> QAASlist = new ArrayList();
                            QAASlist.add(QAAS);
                            ProtsAndPeps.put(protein, QAASlist);
                        } else {
                            if (useUniquePeptidesOnly) {
                                //check if sequence has already been added
                                boolean unique = true;
                                // A repeat is a row whose sequence and modification text both
                                // equal those of a stored peptide; the first such peptide absorbs
                                // the new row.
                                for (int t = 0; t < ProtsAndPeps.get(protein).size(); t++) {
                                    if (ProtsAndPeps.get(protein).get(t).getSequence().equals(Line_array[this.peptideColumn]) && ProtsAndPeps.get(protein).get(t).getModification().equals(Line_array[this.modificationColumn])) {
                                        String[] pepinfo = ProtsAndPeps.get(protein).get(t).getPeptideinfo();
                                        float sigA = Float.parseFloat(Line_array[this.peptideSignalA]);
                                        float sigB = Float.parseFloat(Line_array[this.peptideSignalB]);
                                        sigA = sigA + Float.parseFloat(pepinfo[this.peptideSignalA]);
                                        sigB = sigB + Float.parseFloat(pepinfo[this.peptideSignalB]);
                                        // The sums are written back as text into the stored row's
                                        // cells: A 100 plus 300 and B 50 plus 150 become "400.0"
                                        // and "200.0", for a ratio of 0.5.
                                        pepinfo[this.peptideSignalA] = Float.toString(sigA);
                                        pepinfo[this.peptideSignalB] = Float.toString(sigB);
                                        ProtsAndPeps.get(protein).get(t).setPeptideinfo(pepinfo);
                                        float ratioBA = Float.parseFloat(pepinfo[this.peptideSignalB]) / Float.parseFloat(pepinfo[this.peptideSignalA]);
                                        ProtsAndPeps.get(protein).get(t).setRatio(ratioBA);
                                        unique = false;
                                        break;
                                    }
                                }
                                // No stored peptide matched, so the row is added as a new entry.
                                if (unique) {
                                    QAAS.setSequence(Line_array[this.peptideColumn]);
                                    QAAS.setPeptideinfo(Line_array);
                                    QAAS.setModification(Line_array[modificationColumn]);
                                    float ratioBA = Float.parseFloat(Line_array[this.peptideSignalB]) / Float.parseFloat(Line_array[this.peptideSignalA]);
                                    QAAS.setRatio(ratioBA);
                                    ProtsAndPeps.get(protein).add(QAAS);
                                }
                            } else {
                                // Without unique mode every row is appended, repeats included.
                                QAAS.setSequence(Line_array[this.peptideColumn]);
                                QAAS.setPeptideinfo(Line_array);
                                QAAS.setModification(Line_array[modificationColumn]);
                                float ratioBA = Float.parseFloat(Line_array[this.peptideSignalB]) / Float.parseFloat(Line_array[this.peptideSignalA]);
                                QAAS.setRatio(ratioBA);
                                ProtsAndPeps.get(protein).add(QAAS);
                            }
                        }
                    }
                }
            }
        }
    }

}
