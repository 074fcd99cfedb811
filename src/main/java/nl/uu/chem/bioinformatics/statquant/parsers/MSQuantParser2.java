/*
 * Reads a tab-separated peptide quantification export and groups its rows into
 * QuantifiedAminoAcidSequence lists keyed by protein accession or, in peptide-report mode, by
 * modified-peptide text or accession plus modification names. Column indices come from the setters
 * or from determineColumnsFromFirstRead, which reads a header row, and must be in place before
 * run, which calls readFile. readFile parses rows that follow a header line containing "Accession
 * number", keeps those with both intensities above zero and stores a B/A ratio for each.
 * ProteinInfo keeps the first row seen per key and ProtsAndPeps collects the sequences. The
 * modification tables built by fillMods drive parsePMTSequence, which rewrites asterisk-marked
 * residues into modification symbols.
 */
package nl.uu.chem.bioinformatics.statquant.parsers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;

public class MSQuantParser2 {


    private String ParserName = "MSQuantParser2";
    private float ParserVersion = (float) .1;
    private String filename; // Name of the TXT file to be imported
    private String Protein;
    
    /**
     * Grouping key to the first row stored under that key; later rows with the same key do not
     * replace it.
     */
    private HashMap< String, String[]> ProteinInfo = new HashMap();
    private QuantifiedAminoAcidSequence QAAS;
    /**
     * Grouping key to its quantified sequences in file order; readFile adds to this map and never
     * clears it, so a second run adds to the rows of the first.
     */
    private HashMap< String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps = new HashMap();
    /**
     * Opened by readFile and determineColumnsFromFirstRead; after readFile, run closes it.
     */
    private RandomAccessFile RF; // File containing the Mass Spec info
    private File MSQfile;
    /**
     * Modification name to the residues it may occupy; a list whose first entry is "Nterm" marks
     * an N-terminal modification.
     */
    private HashMap<String, ArrayList<String>> mods = new HashMap();
    /**
     * Modification name to the text parsePMTSequence writes into the sequence; an empty symbol
     * counts as no fit.
     */
    private HashMap<String, String> symbol = new HashMap();
    private boolean headerIsRead = false;
    /**
     * When true, a repeat of the same sequence and modification cell under one key is merged into
     * the existing entry instead of added.
     */
    private boolean useUniquePeptidesOnly = false;
    private boolean usePeptideReport = false;
    
    /**
     * Column fields are zero-based cell positions in a tab-split row; 0 is also what headerIndex
     * returns for a name it cannot find.
     */
    private int proteinNameColumn = 0;
    private int peptideColumn = 0;
    private int peptideSignalA = 0;
    private  int peptideSignalB = 0;
    private int proteinDescriptionColumn = 0;
    /**
     * 0 turns off the scored-PTM handling in readFile; any positive value names the cell holding
     * scored modified sequences.
     */
    private int PTMpositionColNumber = 0;
    private boolean setColumns = true;
    /**
     * Used as the modification column until a setter or a header lookup replaces it.
     */
    private int modificationColumn = 36;
    
    public int getModificationColumn() {
        return modificationColumn;
    }

    public void setModificationColumn(int modificationColumn) {
        this.modificationColumn = modificationColumn;
    }
    /**
     * Each header row found is inserted twice at the front, so index 1 always holds the cells of
     * the most recently found header.
     */
    private ArrayList<String[]> headers = new ArrayList();


    /**
     * Reads the file named by setFileName with the column fields as they stand. An IOException is
     * logged at SEVERE on the global logger, and rows parsed before it stay in the maps; a runtime
     * exception, such as NumberFormatException from a non-numeric intensity cell, leaves run once
     * the finally block has closed the file.
     */
    public void run() {
        try {
            MSQfile = new File(filename);
            try {
                readFile(); // read the MS parameter file (containing a header)        
            } finally {
                // The file is closed also when a bad row ends the read.
                if (RF != null) {
                    RF.close();
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Logger.GLOBAL_LOGGER_NAME).log(Level.SEVERE, null, ex);
        }
        getProtsAndPeps();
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

    public void setPTMpositionColNumber(int PTMpositionColNumber) {
        this.PTMpositionColNumber = PTMpositionColNumber;
    }
    
    public int getProteinDescriptionColumn() {
        return proteinDescriptionColumn;
    }

    public void setProteinDescriptionColumn(int proteinDescriptionColumn) {
        this.proteinDescriptionColumn = proteinDescriptionColumn;
    }   

    /**
     * readFile adds into whichever map was set here.
     */
    public void setProteinInfo( HashMap <String, String[]> ProteinInfo) {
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
        proteinNameColumn = c;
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
        filename = fn;
    }

    public String getParserName() {
        return ParserName;
    }

    public float getParserVersion() {
        return ParserVersion;
    }
    public void setProtsAndPeps(HashMap<String,  ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps) {
        this.ProtsAndPeps = ProtsAndPeps;
    }
    
    /**
     * Returns the field itself, not a copy, as a raw HashMap.
     */
    public HashMap getProtsAndPeps() {
        return this.ProtsAndPeps;
    }
    
    public ArrayList<String[]> getHeaders() {
        return headers;
    }

    public boolean isUseUniquePeptidesOnly() {
        return useUniquePeptidesOnly;
    }

    public void setUseUniquePeptidesOnly(boolean useUniquePeptidesOnly) {
        this.useUniquePeptidesOnly = useUniquePeptidesOnly;
    }
   

    /**
     * Compares every cell of the header at index 1, case-sensitively, and returns the position of
     * the last exact match, or 0 when the name is absent, the same value as a match in the first
     * column. A header row must have been read first, or get(1) throws IndexOutOfBoundsException.
     * For cells Accession number, Sequence, Charge, headerIndex("Sequence") returns 1.
     */
    public int headerIndex(String headerName) {
        String[] index = headers.get(1);
        int found = 0;
        for (int t = 0; t < index.length; t++) {
            if (index[t].equals(headerName)) {
                found = t;
            }
        }

        return found;
    }
    /**
     * Only when setColumns is true, looks up five column fields from the current header and prints
     * four of them; proteinDescriptionColumn and PTMpositionColNumber keep their values.
     */
    private void updateColumnInfo() {
        if (setColumns == true) {

            System.out.println("Finding columns...");
            peptideColumn = headerIndex("Sequence");
            modificationColumn = headerIndex("Modifications");
            peptideSignalA = headerIndex("Intensity 1");
            peptideSignalB = headerIndex("Intensity 2");
            proteinNameColumn = headerIndex("Accession number");
           
            System.out.println(peptideColumn+" "+ modificationColumn+ " "+peptideSignalA+" "+peptideSignalB);
        }
    }

  /**
   * Scans the file only far enough to find the header row, then sets the column fields from its
   * names. The file is closed again once the header is found.
   */
  public void determineColumnsFromFirstRead() throws IOException {
       String protein = "";
        MSQfile = new File(filename);
        boolean Peplines = false;
        RF = new RandomAccessFile(MSQfile, "r");
        // Reading the parameter file
        String line;
        while ((line = RF.readLine()) != null) { //reading till end of file
           
            line = line.trim();
            String[] Line_array = line.split("\t");
            // Any trimmed line containing "Charge" counts as the header here, while readFile looks
            // for "Accession number", so a header row that both passes recognise contains both
            // words.
            Pattern pattern = Pattern.compile(".*Charge.*");
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                // Inserted twice, as in readFile, so that headerIndex's get(1) reads this row.
                headers.add(0, line.split("\t"));
                headers.add(1, line.split("\t"));
               break;
            }
        }
        // If no line matched, the loop stops at end of file and headers stays as it was; when it
        // is still empty, the headerIndex calls below throw IndexOutOfBoundsException.
        RF.close();
      peptideColumn = headerIndex("Sequence");
      modificationColumn = headerIndex("Modifications");
      peptideSignalA = headerIndex("Intensity 1");
      peptideSignalB = headerIndex("Intensity 2");
      proteinNameColumn = headerIndex("Accession number");
      // This is the only place where proteinDescriptionColumn is looked up by name.
      proteinDescriptionColumn = headerIndex("Description");
       
    }
    
    /**
     * Registers each supported modification name with the residues it may sit on and the symbol
     * written for it. Several spellings map to the same symbol: oxM and Met(ox) both give (ox),
     * and pST, p(ST) and Phospho_ST all give p. Because put replaces existing entries, readFile
     * can call this before every read without changing the tables.
     */
    private void fillMods() {
        ArrayList<String> AL = new ArrayList<>();
        AL = new ArrayList<>();
        AL.add("M");
        mods.put("oxM", AL);
        symbol.put("oxM", "(ox)");
        
        AL = new ArrayList<>();
        AL.add("S");
        AL.add("T");
        mods.put("pST", AL);
        symbol.put("pST", "p");

        AL = new ArrayList<>();
        AL.add("Y");
        mods.put("pY", AL);
        symbol.put("pY", "p");
        
        AL = new ArrayList<>();
        AL.add("Nterm");
        mods.put("n-dim2", AL);
        symbol.put("n-dim2", "Dimeth2-");
        
        AL = new ArrayList<>();
        AL.add("K");
        mods.put("dim2K", AL);
        symbol.put("dim2K", "Dimeth2K");
        
         AL = new ArrayList<>();
        AL.add("M");
        mods.put("Met(ox)", AL);
        symbol.put("Met(ox)", "(ox)");

        AL = new ArrayList<>();
        AL.add("S");
        AL.add("T");
        mods.put("p(ST)", AL);
        symbol.put("p(ST)", "p");

        AL = new ArrayList<>();
        AL.add("N");
        AL.add("Q");
        mods.put("deami(NQ)", AL);
        symbol.put("deami(NQ)", "(dea)");

        AL = new ArrayList<>();
        AL.add("R");
        mods.put("Arg10", AL);
        // Arg10 and Lys8 get an empty symbol, which modType's callers treat as no fit, so these
        // labels are never written into a sequence.
        symbol.put("Arg10", "");
        
        AL = new ArrayList<>();
        AL.add("L");
        mods.put("Lys8", AL);
        symbol.put("Lys8", "");
        
        AL = new ArrayList<>();
        AL.add("Y");
        mods.put("p(Y)", AL);
        symbol.put("p(Y)", "p");
              
        AL = new ArrayList<>();
        AL.add("Nterm");
        mods.put("Ac-N", AL);
        symbol.put("Ac-N", "Ac-");
        
        
        AL = new ArrayList<>();
        AL.add("Nterm");
        mods.put("DiMeth_N", AL);
        symbol.put("DiMeth_N", "DiMeth-");
        
        AL = new ArrayList<>();
        AL.add("Nterm");
        mods.put("DiMethD2_N", AL);
        symbol.put("DiMethD2_N", "DiMethD2-");
        
        AL = new ArrayList<>();
        AL.add("S");
        AL.add("T");
        mods.put("Phospho_ST", AL);
        symbol.put("Phospho_ST", "p");
        
        AL = new ArrayList<>();
        AL.add("K");
        mods.put("DiMethD2", AL);
        symbol.put("DiMethD2_K", "DiMethD2");
        
        AL = new ArrayList<>();
        AL.add("K");
        mods.put("DiMeth", AL);
        symbol.put("DiMeth_K", "DiMeth");
        
        //TODO fill with others supported modifications
    }

    /**
     * For the N-terminal case, only a modification whose first listed residue is "Nterm" fits, and
     * AminoAcid is ignored; otherwise AminoAcid must equal one of the listed residues. On a fit it
     * returns the symbol, otherwise "". mod must be a key of mods, or get returns null and the
     * call throws NullPointerException. Example: modType("p(ST)", "T", false) gives "p" and
     * modType("p(ST)", "T", true) gives "".
     */
    private String modType(String mod, String AminoAcid, boolean nterm) {
        String modstring = "";
        if (nterm) {
            if (mods.get(mod).get(0).equals("Nterm")) {
                modstring = symbol.get(mod);
            }
        } else {
            String[] AA = mods.get(mod).toArray(new String[0]);
            for (String AminoA : AA) {
                if (AminoA.equals(AminoAcid)) {
                    modstring = symbol.get(mod);
                }
            }
        }
        return modstring;
    }

    /**
     * Decrements the remaining count of MODS in the given map and drops the key once it reaches
     * zero, so p(ST)=2 becomes p(ST)=1 and then disappears. The key must be present: a missing one
     * gives null, and i - 1 throws NullPointerException on unboxing. The same map object is
     * returned.
     */
    private HashMap<String, Integer> removePTM(HashMap<String, Integer> NWMODS, String MODS) {
        Integer i = NWMODS.get(MODS);
        NWMODS.put(MODS, i - 1);
        if (i - 1 < 1) {
            NWMODS.remove(MODS);
        }

        return NWMODS;
    }

    /**
     * Places the counted modifications onto residues marked with asterisks in seq, replacing each
     * marker with the fitting symbol. Returns the rewritten sequence, or the literal string
     * "false" when some modification could not be placed.
     */
    private String parsePMTSequence(String seq, String[] modifications) {

        System.out.println(seq);
        // pattern matches one uppercase residue written as ***X***; pattern2 matches a residue
        // written as ***,***X*** followed by any number of commas and two more asterisks.
        Pattern pattern = Pattern.compile("\\*\\*\\*([A-Z])\\*\\*\\*");
        Matcher matcher = pattern.matcher(seq);
        Pattern pattern2 = Pattern.compile("\\*\\*\\*,\\*\\*\\*([A-Z])\\*\\*\\*\\,*\\*\\*");
        Matcher matcher2 = pattern2.matcher(seq);
        boolean hasNterm = false;
        boolean NtermFound = false;
        boolean isHeavyPeptide = false;
        HashMap<String, Integer> newMods = new HashMap();
        
        // Each entry is one count digit followed by a name, so 2p(ST) gives p(ST)=2. A count of
        // two digits, as in 12X, reads as count 1 for the name 2X; entries with no leading digit
        // are skipped, and a repeated name keeps its last count.
        for (String modis : modifications) {
            Pattern p = Pattern.compile("(\\d)(.*)");
            Matcher m = p.matcher(modis);
            if (m.matches()) {
                newMods.put(m.group(2), Integer.parseInt(m.group(1)));
            }
        }
       
        // Every parsed name must be a key of mods, or this loop throws NullPointerException.
        // hasNterm notes whether any N-terminal modification is listed.
        Iterator it = newMods.keySet().iterator();
        while (it.hasNext()) {
            String modification = it.next().toString();
            if (mods.get(modification).get(0).equals("Nterm")) {
                hasNterm = true;
            }
        }
        
        // Label modifications are dropped from the counts, so they are never looked for as markers
        // and cannot cause the "false" result. hasNterm was set above, before this removal, so a
        // dropped DiMeth_N still leaves it true.
        if (newMods.containsKey("Lys8")) {
            isHeavyPeptide = true;
            newMods.remove("Lys8");
        }
        if(newMods.containsKey("Arg10")) {
            isHeavyPeptide = true;
            newMods.remove("Arg10");
        }
        if (newMods.containsKey("DiMeth13C3_N")) {
            isHeavyPeptide = true;
            newMods.remove("DiMeth13C3_N");
        }       
        
        if (newMods.containsKey("DiMeth13C3_K")) {
            isHeavyPeptide = true;
            newMods.remove("DiMeth13C3_K");
        }
        
        if (newMods.containsKey("DiMeth_N")) {
            isHeavyPeptide = true;
            newMods.remove("DiMeth_N");
        }
        if (newMods.containsKey("DiMeth_K")){
             isHeavyPeptide = true;
            newMods.remove("DiMeth_K");
        }
        
        if (newMods.containsKey("DiMethD2_N")) {
            isHeavyPeptide = true;
            newMods.remove("DiMethD2_N");
        }
        if (newMods.containsKey("DiMethD2_K")){
             isHeavyPeptide = true;
            newMods.remove("DiMethD2_K");
        }
        
        // Every rewrite builds a new string, so both matchers are rebuilt on it and the search
        // starts again from its beginning. The break right after removePTM matters: removing a key
        // would make the next it2.next() throw ConcurrentModificationException.
        while (matcher2.find()) {
            // While hasNterm is true, a marker at position 0 is offered only N-terminal
            // modifications. The first that fits is written in front of the residue, and hasNterm
            // is then cleared.
            if (hasNterm && matcher2.start() == 0) {
                Iterator it2 = newMods.keySet().iterator();
                while (it2.hasNext()) {
                    String MoD = (String) it2.next();
                    String ModAdd = modType(MoD, matcher2.group(1), true);
                    if (!ModAdd.equals("")) {
                        seq = ModAdd + "***" + matcher2.group(1) + "***" + seq.substring(matcher2.end(), seq.length());
                        newMods = removePTM(newMods, MoD);
                        hasNterm = false;
                        matcher2 = pattern2.matcher(seq);
                        matcher = pattern.matcher(seq);
                        break;
                    }
                }
            } else {
                Iterator it2 = newMods.keySet().iterator();
                while (it2.hasNext()) {
                    String MoD = (String) it2.next();
                    String ModAdd = modType(MoD, matcher2.group(1), false);
                    if (!ModAdd.equals("")) {
                        // For example, PEP***,***S***,**K with p(ST)=1 becomes PEPp***S***K. The
                        // residue keeps a plain *** marker, so the second loop below still sees
                        // it.
                        seq = seq.substring(0, matcher2.start()) + ModAdd + "***" + matcher2.group(1) + "***" + seq.substring(matcher2.end(), seq.length());
                        newMods = removePTM(newMods, MoD);
                        matcher2 = pattern2.matcher(seq);
                        matcher = pattern.matcher(seq);
                        break;
                    }
                }
            }
        }
        // The same search for plain markers, except that the asterisks are dropped: PEP***S***K
        // with p(ST)=1 becomes PEPpSK, and ***M***PEP with Ac-N=1 becomes Ac-MPEP. A marker that
        // no remaining modification fits is left as it is, and the search moves past it.
        while (matcher.find()) {
            if (hasNterm && matcher.start() == 0) {
                Iterator it2 = newMods.keySet().iterator();
                while (it2.hasNext()) {
                    String MoD = (String) it2.next();
                    String ModAdd = modType(MoD, matcher.group(1), true);
                    if (!ModAdd.equals("")) {
                        seq = ModAdd + matcher.group(1) + seq.substring(matcher.end(), seq.length());
                        newMods = removePTM(newMods, MoD);
                        hasNterm = false;
                        matcher = pattern.matcher(seq);
                        break;
                    }
                }
            } else {
                Iterator it2 = newMods.keySet().iterator();
                while (it2.hasNext()) {
                    String MoD = (String) it2.next();
                    String ModAdd = modType(MoD, matcher.group(1), false);
                    if (!ModAdd.equals("")) {
                        seq = seq.substring(0, matcher.start()) + ModAdd + matcher.group(1) + seq.substring(matcher.end(), seq.length());
                        newMods = removePTM(newMods, MoD);
                        matcher = pattern.matcher(seq);
                        break;
                    }
                }
            }
        }
        // A remaining count means some modification found no fitting marker.
        if(newMods.size()>0){
            return "false";
        }
        return seq;
    }

    /**
     * Reads the whole file once, using the column fields as set before run, because the header
     * lines found here are stored but not used to look up columns. Rows are parsed only while
     * Peplines is true. A line containing "Accession number" turns it on; a row with fewer than 20
     * cells, or with first cell PROTEIN, turns it off until the next such header line.
     */
    private void readFile() throws IOException {
        String protein = "";
        fillMods();
        boolean Peplines = false;
        RF = new RandomAccessFile(MSQfile, "r");
        // Reading the parameter file
        ArrayList<Object> RAFilePointers = new ArrayList<Object>();
        String line;
        while ((line = RF.readLine()) != null) { //reading till end of file
            RAFilePointers.add(RF.getFilePointer());
            // The line is split before it is trimmed, and with a limit of -1, so trailing empty
            // cells are kept and a full row is not taken for a short one.
            String[] Line_array = line.split("\t", -1);
            // Trimming after the split affects only the header and emptiness tests; the cells in
            // Line_array keep their surrounding spaces.
            line = line.trim();
            Pattern pattern = Pattern.compile(".*Accession number.*");
            Matcher matcher = pattern.matcher(line);
            
            // The header is stored as in determineColumnsFromFirstRead, and continue keeps the
            // header itself from being parsed as data.
            if (matcher.matches()) {
                Peplines = false;
                headers.add(0, line.split("\t"));
                headers.add(1, line.split("\t"));
                 Peplines = true;
                 continue;
            } else if (Line_array.length < 20) {
                Peplines = false;

            } else if (Line_array[0].equals("PROTEIN")) {
                Peplines = false;
            }

            if (!line.equalsIgnoreCase("") && Peplines == true) {
                boolean pepOK = false;
                // Both intensity cells must parse as floats, or NumberFormatException ends the
                // read. A row is kept only when both are above zero, which also keeps every B/A
                // ratio below clear of division by zero.
                float _sigA = Float.parseFloat(Line_array[peptideSignalA]);
                float _sigB = Float.parseFloat(Line_array[peptideSignalB]);
                if (_sigA > 0 && _sigB > 0) {
                   
                    // A fresh object for each kept row; in unique mode it is dropped when the row
                    // is merged into an existing entry.
                    QAAS = new QuantifiedAminoAcidSequence();
                    String PTMinfo = "";
                    String finalPTMsequence = "";
                    // Parsing of PTM sequences from Param file MSquant
                    if (PTMpositionColNumber > 0) {
                        PTMinfo = Line_array[PTMpositionColNumber];
                        String Mod = Line_array[modificationColumn];
                        //getting the right modification column
                        if (!PTMinfo.equals("")) {
                            String[] Mods = Mod.split(" ");
                            // The PTM cell is split on a space followed by a comma, and the last
                            // piece is skipped. In each other piece the first space-separated
                            // token is the score with its double quotes removed and the second is
                            // the sequence, so a quoted 0.95, a space and PEPpSK give "PEPpSK
                            // score: 0.95". A piece with no space makes PTMsplit[1] throw
                            // ArrayIndexOutOfBoundsException.
                            String[] PTM = PTMinfo.split(" ,");
                            
                            // go over all the post-translational ID's
                            String newseq = "false";
                            boolean found = false;
                            for (int t = 0; t < PTM.length - 1; t++) {
                                String[] PTMsplit = PTM[t].split(" ");
                                newseq = PTMsplit[1] + " score: " +PTMsplit[0].replace("\"","");
                                // the selection of the -1 has to do with the extra , which also was "" in the array
                               
                                if (!newseq.equals("false") && found == false) {
                                    found = true;
                                    finalPTMsequence = newseq;
                                    QAAS.getSequenceWithMods().add(finalPTMsequence);
                                } else if (!newseq.equals("false") && found == true) {
                                    QAAS.getSequenceWithMods().add(newseq);
                                }
                            }
                            if (found == false) {
                                // Falls back to the sequence with the modification cell appended
                                // directly, so PEPSK and 1p(ST) give PEPSK1p(ST).
                                finalPTMsequence = Line_array[peptideColumn]+Mod;
                            }
                        } else {
                            finalPTMsequence = Line_array[peptideColumn];
                        }
                    }
                    //end of the modification 

                        if (usePeptideReport == false) {
                            protein = Line_array[proteinNameColumn];
                            
                        } else {
                            // Part of the sequence adaptation when none given from PTM 
                            
                            if (PTMpositionColNumber > 0) {
                                protein = finalPTMsequence;
                            } else {
                                String Mod = Line_array[modificationColumn];
                                String[] Mods = Mod.split(" ");
                                // Counts are parsed as in parsePMTSequence, but only the names
                                // reach the key. After the label names are dropped, accession ACC1
                                // with cell 1Arg10 2p(ST) gives the key "ACC1  p(ST) , ".
                                HashMap<String, Integer> newMods = new HashMap();
                                for (String modis : Mods) {
                                    Pattern p = Pattern.compile("(\\d)(.*)");
                                    Matcher m = p.matcher(modis);
                                    if (m.matches()) {
                                        newMods.put(m.group(2), Integer.parseInt(m.group(1)));
                                    }
                                }
                                if (newMods.containsKey("Lys8")) {
                                    newMods.remove("Lys8");
                                }

                                if(newMods.containsKey("Arg10")) {
                                    newMods.remove("Arg10");
                                }

                                if (newMods.containsKey("DiMeth13CD3_N")) {
                                    newMods.remove("DiMeth13CD3_N");
                                }

                                if (newMods.containsKey("DiMeth13CD3_K")) {
                                    newMods.remove("DiMeth13CD3_K");
                                }

                                if (newMods.containsKey("DiMeth_N")) {
                                    newMods.remove("DiMeth_N");
                                }
                                if (newMods.containsKey("DiMeth_K")){
                                    newMods.remove("DiMeth_K");
                                }

                                if (newMods.containsKey("DiMethD2_N")) {
                                    newMods.remove("DiMethD2_N");
                                }

                                if (newMods.containsKey("DiMethD2_K")){
                                    newMods.remove("DiMethD2_K");
                                }


                                String modstringforoutput = "";
                                // Names follow HashMap iteration order, which the Map contract
                                // leaves undefined, and each is followed by " , ".
                                Iterator it = newMods.keySet().iterator();
                                while (it.hasNext()) {
                                    modstringforoutput += it.next().toString() + " , ";
                                }

                                protein= Line_array[proteinNameColumn]+"  "+ modstringforoutput;
                            }
                        }

                        if (!ProteinInfo.containsKey(protein)) {
                            ProteinInfo.put(protein, Line_array);
                        }

                        if (ProtsAndPeps.containsKey(protein)) {
                            // In unique mode, a row whose sequence and modification cells equal
                            // those of an existing entry is merged into it. Both intensities are
                            // added to the stored row's cells and the ratio is recomputed from the
                            // sums: stored A=100, B=50 plus A=300, B=150 gives 400, 200 and ratio
                            // 0.5. Only the first matching entry is updated.
                            if (useUniquePeptidesOnly == true) {
                                boolean unique = true;
                                for (int t = 0; t < ProtsAndPeps.get(protein).size(); t++) {
                                    if (ProtsAndPeps.get(protein).get(t).getSequence().equals(Line_array[peptideColumn]) && ProtsAndPeps.get(protein).get(t).getModification().equals(Line_array[modificationColumn])) {

                                        String[] pepinfo = ProtsAndPeps.get(protein).get(t).getPeptideinfo();
                                        float sigA = Float.parseFloat(Line_array[peptideSignalA]);
                                        float sigB = Float.parseFloat(Line_array[peptideSignalB]);
                                        sigA += Float.parseFloat(pepinfo[peptideSignalA]);
                                        sigB += Float.parseFloat(pepinfo[peptideSignalB]);
                                        // The sums are written back as Float.toString text so that
                                        // a later merge can parse them again.
                                        pepinfo[peptideSignalA] = Float.toString(sigA);
                                        pepinfo[peptideSignalB] = Float.toString(sigB);
                                        ProtsAndPeps.get(protein).get(t).setPeptideinfo(pepinfo);
                                        float ratioBA = Float.parseFloat(pepinfo[peptideSignalB]) / Float.parseFloat(pepinfo[peptideSignalA]);
                                        ProtsAndPeps.get(protein).get(t).setRatio(ratioBA);
                                        unique = false;
                                        break;
                                    }
                                }
                                if (unique) {
                                    QAAS.setSequence(Line_array[peptideColumn]);
                                    QAAS.setPeptideinfo(Line_array);
                                    QAAS.setModification(Line_array[modificationColumn]);
                                    float ratioBA = Float.parseFloat(Line_array[peptideSignalB]) / Float.parseFloat(Line_array[peptideSignalA]);
                                    QAAS.setRatio(ratioBA);
                                    if (PTMpositionColNumber > 0) {
                                        QAAS.setsequenceWithMods(finalPTMsequence);
                                    }
                                    ProtsAndPeps.get(protein).add(QAAS);
                                }
                            } else {
                                // Without unique mode every kept row is appended, repeats of the
                                // same peptide included.
                                QAAS.setSequence(Line_array[peptideColumn]);
                                QAAS.setPeptideinfo(Line_array);
                                QAAS.setModification(Line_array[modificationColumn]);
                                float ratioBA = Float.parseFloat(Line_array[peptideSignalB]) / Float.parseFloat(Line_array[peptideSignalA]);
                                QAAS.setRatio(ratioBA);
                                if (PTMpositionColNumber > 0) {
                                    QAAS.setsequenceWithMods(finalPTMsequence);
                                }
                                ProtsAndPeps.get(protein).add(QAAS);
                            }
                        } else {
                            // The first row for a key always starts a new list; the uniqueness
                            // check applies only once a list exists. A=200, B=100 gives ratio 0.5.
                            QAAS.setSequence(Line_array[peptideColumn]);
                            QAAS.setPeptideinfo(Line_array);
                            QAAS.setModification(Line_array[modificationColumn]);
                            float ratioBA = Float.parseFloat(Line_array[peptideSignalB]) / Float.parseFloat(Line_array[peptideSignalA]);
                            QAAS.setRatio(ratioBA);
                            ArrayList<QuantifiedAminoAcidSequence> QAASlist = new ArrayList<>();
                            QAASlist.add(QAAS);
                            // Setting this after the list is built still reaches the stored entry,
                            // because the list holds the same object.
                            if (PTMpositionColNumber > 0) {
                                QAAS.setsequenceWithMods(finalPTMsequence);
                            }
                            ProtsAndPeps.put(protein, QAASlist);
                        }
                }
            }
        }
    }
}
