/*
 * Holds the peptides of a quantitative proteomics run grouped by protein and derives per-protein
 * statistics from them. A parser chosen by useParserName reads the input file using the column
 * indices set on this handler, fills the protein-to-peptides map and the protein info map, and
 * hands back its header rows; getMSQColumns or getGenericColumns can detect those column indices
 * from the file first. Averages, standard deviations and t-test p-values are computed from the
 * list of peptides held for each protein, mostly over the checked ones. Normalization, outlier
 * detection and unique-peptide selection change the ratios and checked flags in place, so they
 * alter every later statistic. The two save methods read the same map and statistics to write a
 * tab-separated or spreadsheet report.
 */
package nl.uu.chem.bioinformatics.statquant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;
import nl.uu.chem.bioinformatics.statquant.parsers.GenericParser;
import nl.uu.chem.bioinformatics.statquant.parsers.MSQuantParser;
import nl.uu.chem.bioinformatics.statquant.parsers.MSQuantParser2;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TestUtils;

/**
 * class that handles protein samples
 *
 */
public class ProtsAndPepsDataHandler {


    /**
     * Maps a protein key to an info row as filled by the parser; the handler itself only stores it
     * and hands it back.
     */
    private HashMap<String, String[]> ProteinInfo = new HashMap<String, String[]>();
    private QuantifiedAminoAcidSequence quantifiedSequence;
    /**
     * Maps a protein key to its quantified peptides; every statistic below reads this map, and
     * list positions serve as peptide indices in getPeptideModification and doOutlierDetection.
     */
    private HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps = new HashMap<String, ArrayList<QuantifiedAminoAcidSequence>>();
    private ArrayList<Class> parserArray = new ArrayList<Class>();
    /**
     * Column indices into each peptide's info row. The defaults are replaced by the setters or by
     * the column-detection methods, and they are passed to the parser before it runs. Signal A and
     * B are parsed as numbers by saveReportAsExcel, getMAvalues and correctProlineConversion.
     */
    private int peptideColumn = 8;
    private int peptideSignalA = 91;
    private int peptideSignalB = 96;
    private int proteinNameColumn = 2;
    private int modificationColumn = 36;
    private int protDescriptionColumn = 8;
    /**
     * For these column numbers zero means the column is absent: the report methods read the PTM
     * and scan-number columns only when the value is above zero.
     */
    private int PTMpositionColNumber = 0;
    private int ScanNumberColNumber = 0;
    private int QueryColNumber = 0;
    private int pepScoreColNumber = 0;
    /**
     * When true, both reports add the proline count and the correction factor that
     * prolineConversion gives for conversionFactor.
     */
    private boolean isPConverted = false;
    private float conversionFactor = 0f;
    private boolean useUniquePeptidesOnly = false;
    private boolean usePeptideReport = false;
    private boolean filteredForUniqueness = false;
    private boolean filteredForUniqueness_show = false;
    private String fileName = "";
    /**
     * Header rows returned by the last parser run or column detection; entry 1 is the column-name
     * row read by headerIndex and the header getters, so those throw until at least two rows are
     * loaded.
     */
    private ArrayList<String[]> headers = new ArrayList<String[]>();
    /**
     * Selects the parser in startParser; the recognised values are "MSQuantParser",
     * "MSQuantParser2" and "generic".
     */
    private String useParserName = "MSQuantParser";
    private float useParserVersion = (float) 0.1;

    public boolean isFilteredForUniqueness_show() {
        return filteredForUniqueness_show;
    }

    public void setFilteredForUniqueness_show(boolean filteredForUniqueness_show) {
        this.filteredForUniqueness_show = filteredForUniqueness_show;
    }

    /**
     * Adds the three parser classes to parserArray in a fixed order.
     */
    private void registerParsers() {
		/* is used to register parsers                                                 */
        /* register parser in the following way:                                       */
        /* 1) parserArray.add(yourParsername.class)                                    */
        /* 2) parserArray.add(otherparsername.class)                                   */
        parserArray.add(MSQuantParser.class);
        parserArray.add(MSQuantParser2.class);
        parserArray.add(GenericParser.class);
    }

    public boolean isFilteredForUniqueness() {
        return filteredForUniqueness;
    }

    public void setFilteredForUniqueness(boolean filteredForUniqueness) {
        this.filteredForUniqueness = filteredForUniqueness;
    }

    public int getQueryColNumber() {
        return QueryColNumber;
    }

    public void setQueryColNumber(int QueryColNumber) {
        this.QueryColNumber = QueryColNumber;
    }

    public int getPepScoreColNumber() {
        return pepScoreColNumber;
    }

    public void setPepScoreColNumber(int pepScoreColNumber) {
        this.pepScoreColNumber = pepScoreColNumber;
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

    public boolean isUseUniquePeptidesOnly() {
        return useUniquePeptidesOnly;
    }

    public void setUseUniquePeptidesOnly(boolean useUniquePeptidesOnly) {
        this.useUniquePeptidesOnly = useUniquePeptidesOnly;
    }

    public int getProtDescriptionColumn() {
        return protDescriptionColumn;
    }

    public void setProtDescriptionColumn(int protDescriptionColumn) {
        this.protDescriptionColumn = protDescriptionColumn;
    }

    /**
     * Takes the description from the info row of the protein's first peptide; with a peptide
     * report the column headed "Description" is appended after a tab. An unknown key throws
     * NullPointerException and an empty peptide list throws IndexOutOfBoundsException.
     */
    public String getProteinDescription(String protID) {
        if (isUsePeptideReport()) {
            return ProtsAndPeps.get(protID).get(0).getPeptideinfo()[protDescriptionColumn] +  " \t " + ProtsAndPeps.get(protID).get(0).getPeptideinfo()[headerIndex("Description")];
        } else {
            return ProtsAndPeps.get(protID).get(0).getPeptideinfo()[protDescriptionColumn];
        }
    }

    /**
     * Both header getters return the same row, entry 1 of headers.
     */
    public String[] getGenericHeader() {
        return headers.get(1);
    }

    public String[] getMSQuantHeader() {
        return headers.get(1);
    }

    public int getModificationColumn() {
        return modificationColumn;
    }

    public void setModificationColumn(int modificationColumn) {
        this.modificationColumn = modificationColumn;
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

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public void setProteinNameColumn(int proteinNameColumn) {
        this.proteinNameColumn = proteinNameColumn;
    }

    public void setUseParserName(String useParserName) {
        this.useParserName = useParserName;
    }

    public void setUseParserVersion(float useParserVersion) {
        this.useParserVersion = useParserVersion;
    }

    /**
     * Lets MSQuantParser2 read the start of the file to find the column positions, then copies
     * them here so the next parser run uses them. Without a file name only a message is printed;
     * an IOException is caught and ignored, leaving the previous columns and headers in place.
     */
    public void getMSQColumns() {
        MSQuantParser2 MSQP = new MSQuantParser2();
        if (fileName.equals("")) {
            System.out.println("Could not parse, no filename was given");
        } else {

            try {
                MSQP.setFileName(fileName);
                MSQP.determineColumnsFromFirstRead();

                headers = MSQP.getHeaders();

                this.setProteinNameColumn(MSQP.getProteinNameColumn());
                this.setPeptideColumn(MSQP.getPeptideColumn());
                this.setPeptideSignalA(MSQP.getPeptideSignalA());
                this.setPeptideSignalB(MSQP.getPeptideSignalB());
                this.setModificationColumn(MSQP.getModificationColumn());

            } catch (IOException ex) {

            }

        }

    }

    public void runParser() {
        startParser();
    }

    /**
     * Stores the name before starting, so a later runParser() without arguments uses the same
     * parser.
     */
    public void runParser(String ParserName) {
        setUseParserName(ParserName);
        startParser();
    }

    private void startParser() {
        //start the parser chosen by useParserName

        if (useParserName.equals("MSQuantParser")) {
            startMSQParser();
        } else {
            if (useParserName.equals("generic")) {
                startGenericParser();
            } else {
                if (useParserName.equals("MSQuantParser2")) {
                    startMSQParser2();
                } else {
                    // An unknown name only prints a message; maps and headers stay as they were.
                    System.out.println("no parser was given");
                }
            }
        }

    }

    /**
     * Hands the current maps and all column settings to the parser, runs it, and afterwards adopts
     * whichever maps the parser returns.
     */
    private void startMSQParser() {
        MSQuantParser MSQP = new MSQuantParser();
        MSQP.setProtsAndPeps(ProtsAndPeps);
        MSQP.setProteinInfo(ProteinInfo);
        MSQP.setPeptideColumn(peptideColumn);
        MSQP.setPeptideSignalA(peptideSignalA);
        MSQP.setPeptideSignalB(peptideSignalB);
        MSQP.setModificationColumn(modificationColumn);
        MSQP.setProteinNameColumn(proteinNameColumn);
        MSQP.setUseUniquePeptidesOnly(useUniquePeptidesOnly);
        MSQP.setPTMpositionColNumber(PTMpositionColNumber);
        // The flag is passed only when true; otherwise the parser keeps its own setting.
        if (usePeptideReport) {
            MSQP.setUsePeptideReport(usePeptideReport);
        }
        if (fileName.equals("")) {
            System.out.println("Could not parse, no filename was given");
        } else {
            MSQP.setFileName(fileName);
            MSQP.run();
            ProtsAndPeps = MSQP.getProtsAndPeps();
            ProteinInfo = MSQP.getProteinInfo();
        }

        // Headers are adopted even when no file name was given, so they then come from a parser
        // that never read a file.
        headers = MSQP.getHeaders();
    }

    /**
     * Same sequence as startMSQParser, using MSQuantParser2.
     */
    private void startMSQParser2() {
        MSQuantParser2 MSQP = new MSQuantParser2();
        MSQP.setProtsAndPeps(ProtsAndPeps);
        MSQP.setProteinInfo(ProteinInfo);
        MSQP.setPeptideColumn(peptideColumn);
        MSQP.setPeptideSignalA(peptideSignalA);
        MSQP.setPeptideSignalB(peptideSignalB);
        MSQP.setModificationColumn(modificationColumn);
        MSQP.setProteinNameColumn(proteinNameColumn);
        MSQP.setUseUniquePeptidesOnly(useUniquePeptidesOnly);
        MSQP.setPTMpositionColNumber(PTMpositionColNumber);
        if (usePeptideReport) {
            MSQP.setUsePeptideReport(usePeptideReport);
        }
        if (fileName.equals("")) {
            System.out.println("Could not parse, no filename was given");
        } else {
            MSQP.setFileName(fileName);
            MSQP.run();
            ProtsAndPeps = MSQP.getProtsAndPeps();
            ProteinInfo = MSQP.getProteinInfo();
        }

        headers = MSQP.getHeaders();
    }

    /**
     * Writes "<filename>_report.txt" tab-separated, with the protein header line repeated before
     * every protein. Proteins are numbered from 1, as in the protein table. Key order follows
     * HashMap iteration and is not stable.
     */
    public void saveTotalReport(String filename) throws FileNotFoundException {

        FileOutputStream out = new FileOutputStream(filename + "_report.txt");
        PrintStream p = new PrintStream(out);
        try {

            Iterator<String> it = ProtsAndPeps.keySet().iterator();

            int counter = 0;
            String descriptions;

            while (it.hasNext()) {
                String Prot = it.next();
                float ratio = getProteinRatio(Prot);
                float STDEV = getProteinSTDEV(Prot);
                float logSTDEV = getProteinLogSTDEV(Prot);
                float logratio = getProteinLogRatio(Prot);
                // The p-value is the t-test of the protein's checked log ratios against zero, as
                // computed by getProteinLogPvalue.
                float pvalue = getProteinLogPvalue(Prot, 2, (float) 0.5, 0.0);
                int nrpeps = getProteinPeptideNumber(Prot);
                descriptions = getProteinDescription(Prot);
                counter++;
                p.println("nr \t ID \t #peptides \t ratio \t STDEV \t logRatio \t logSTDEV \t pValue \tDescription");
                p.println(counter + "\t" + Prot + "\t" + nrpeps + "\t" + ratio + "\t" + STDEV + "\t" + logratio + "\t" + logSTDEV + "\t" + pvalue + "\t" + descriptions);
                p.println("\tID\tsequence\tmodification\tpeptide ratio\tchecked\tPTMinfo\tnr prolines\tpro Ratio\tScan #");

                // Every peptide of the protein, checked or not, gets a row; the checked column
                // shows its flag.
                for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(Prot)) {
                    String Seq = QA.getSequence();
                    float pepRatio = QA.getRatio();
                    boolean checked = QA.isChecked();
                    String checkedPTM = "";
                    if (this.getPTMpositionColNumber() > 0) {
                        checkedPTM = QA.getSeqWithMods();
                    }
                    String ScanNumber = "";
                    if (this.getScanNumberColNumber() > 0) {
                        ScanNumber = QA.getPeptideinfo()[this.getScanNumberColNumber()];
                    }
                    int nrpro = 0;
                    float oldRatio = 0.0f;
                    // The proline count and factor stay 0 unless proline conversion is enabled.
                    if (isIsPConverted()) {
                        nrpro = getAminoAcidOccurence("P", QA.getSequence());
                        oldRatio = prolineConversion(QA.getSequence(), this.getConversionFactor());
                    }
                    String mods = QA.getModification();
                    p.println("\t" + Prot + "\t" + Seq + "\t" + mods + "\t" + pepRatio + "\t" + checked + "\t" + checkedPTM + "\t" + nrpro + "\t" + oldRatio + "\t" + ScanNumber);

                }

                p.println();

            }
        } finally {
            // The file is closed also when a row fails to write.
            p.close();
        }
    }

    /**
     * Writes one sheet: protein rows carry the statistics, and with includePeptides each peptide
     * follows on its own row starting one column to the right. A name without ".xls" gets that
     * extension appended.
     */
    public void saveReportAsExcel(String filename, String sheetName, boolean includePeptides) throws IOException, WriteException {
        if (!filename.endsWith(".xls")) {
            filename = filename + ".xls";
        }

        WritableWorkbook workbook = Workbook.createWorkbook(new File(filename));
        try {
            WritableSheet sheet = workbook.createSheet(sheetName, 0);

		/*create default header format*/
            WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 14,
                    WritableFont.NO_BOLD, false,
                    UnderlineStyle.NO_UNDERLINE,
                    Colour.BLACK);
            WritableCellFormat headerFormat = new WritableCellFormat(headerFont);

		/*create standard remark format*/

            WritableFont remarkFont = new WritableFont(WritableFont.ARIAL, 10,
                    WritableFont.NO_BOLD, false,
                    UnderlineStyle.NO_UNDERLINE,
                    Colour.GREY_50_PERCENT);
            WritableCellFormat remarkFormat = new WritableCellFormat(remarkFont);

		/*create default cell format*/
            WritableFont font = new WritableFont(WritableFont.ARIAL, 11);
            WritableCellFormat defaultFormat = new WritableCellFormat(font);

            int counter = 0;

            int row = 0;

		/*add headernames*/
            String[] protHeadernames = {"no", "Id", "#peptides", "ratio", "stdev", "log ratio", "log ratio stdev", "p-value", "description", "Signal A sum", "Signal B sum"};
            String[] pepHeadernames = {"ID", "sequence", "modification", "peptide ratio", "checked", "PTMinfo", "nr prolines", "pro Ratio", "Scan number", "Signal A", "Signal B"};

            for (int col = 0; col < protHeadernames.length; col++) {
                sheet.addCell(new Label(col, row, protHeadernames[col], headerFormat));

            }
            row++;
            // The peptide header starts at column 1 so it lines up with the peptide rows, which
            // also start at column 1.
            if (includePeptides) {
                for (int col = 0; col < pepHeadernames.length; col++) {
                    sheet.addCell(new Label((col + 1), row, pepHeadernames[col], headerFormat));

                }
                row++;
            }
            for (int col = 0; col < protHeadernames.length; col++) {
                sheet.addCell(new Label(col, row, protHeadernames[col], headerFormat));
            }

            for (String protName : ProtsAndPeps.keySet()) {
                counter++;
                int protcol = 0;
                int col;

                int nrpeps = getProteinPeptideNumber(protName);
                float ratio = getProteinRatio(protName);
                float STDEV = getProteinSTDEV(protName);
                float logratio = getProteinLogRatio(protName);
                float logSTDEV = getProteinLogSTDEV(protName);
                float pvalue = getProteinLogPvalue(protName, 2, (float) 0.5, 0.0);
                String descriptions = getProteinDescription(protName);

                // The protein cells fill columns 0 to 8; protcol is left at 9 for the two signal
                // sums written after the peptide loop.
                sheet.addCell(new Number(protcol++, row, counter, headerFormat));
                sheet.addCell(new Label(protcol++, row, protName, defaultFormat));
                sheet.addCell(new Number(protcol++, row, nrpeps, defaultFormat));
                sheet.addCell(new Number(protcol++, row, ratio, defaultFormat));
                sheet.addCell(new Number(protcol++, row, STDEV, defaultFormat));
                sheet.addCell(new Number(protcol++, row, logratio, defaultFormat));
                sheet.addCell(new Number(protcol++, row, logSTDEV, defaultFormat));
                sheet.addCell(new Number(protcol++, row, pvalue, defaultFormat));
                sheet.addCell(new Label(protcol++, row, descriptions, remarkFormat));
                // proteinrow remembers this row for the signal sums, while row moves on to the
                // first peptide row.
                int proteinrow = row++;
                String sequence;

                double sigAsum = 0.0;
                double sigBsum = 0.0;

                for (QuantifiedAminoAcidSequence quantifiedPeptide : ProtsAndPeps.get(protName)) {
                    col = 1;
                    boolean checked = quantifiedPeptide.isChecked();
                    // Deselected peptides are written in the grey remark format.
                    WritableCellFormat useCellFormat = (checked ? defaultFormat : remarkFormat);
                    sequence = quantifiedPeptide.getSequence();
                    String mods = quantifiedPeptide.getModification();
                    float pepRatio = quantifiedPeptide.getRatio();
                    String checkedPTM = "";
                    if (this.getPTMpositionColNumber() > 0) {
                        checkedPTM = quantifiedPeptide.getSeqWithMods();
                    }
                    int nrpro = 0;
                    float oldRatio = 0.0f;
                    if (isIsPConverted()) {
                        nrpro = getAminoAcidOccurence("P", quantifiedPeptide.getSequence());
                        oldRatio = prolineConversion(quantifiedPeptide.getSequence(), this.getConversionFactor());
                    }
                    String scanNumber = "";
                    if (this.getScanNumberColNumber() > 0) {
                        scanNumber = quantifiedPeptide.getPeptideinfo()[this.getScanNumberColNumber()];
                    }

                    // Signals are added to the sums for every peptide, checked or not, whenever
                    // the column index is above zero; a cell that is not a number throws
                    // NumberFormatException and ends the export.
                    double signalA = 0.0;
                    if (this.getPeptideSignalA() > 0) {
                        signalA = Double.parseDouble(quantifiedPeptide.getPeptideinfo()[this.getPeptideSignalA()]);
                        sigAsum = sigAsum + signalA;
                    }

                    double signalB = 0.0;
                    if (this.getPeptideSignalB() > 0) {
                        signalB = Double.parseDouble(quantifiedPeptide.getPeptideinfo()[this.getPeptideSignalB()]);
                        sigBsum = sigBsum + signalB;
                    }

                    // Without includePeptides no peptide row is written and row does not advance,
                    // so the next protein lands directly below.
                    if (includePeptides) {
                        sheet.addCell(new Label(col++, row, protName, defaultFormat));
                        sheet.addCell(new Label(col++, row, sequence, useCellFormat));
                        sheet.addCell(new Label(col++, row, mods, useCellFormat));
                        sheet.addCell(new Number(col++, row, pepRatio, useCellFormat));
                        sheet.addCell(new Label(col++, row, checked ? "" : "deselected", useCellFormat));
                        sheet.addCell(new Label(col++, row, checkedPTM, useCellFormat));
                        sheet.addCell(new Number(col++, row, nrpro, useCellFormat));
                        sheet.addCell(new Number(col++, row, oldRatio, useCellFormat));
                        sheet.addCell(new Label(col++, row, scanNumber, useCellFormat));
                        sheet.addCell(new Number(col++, row, signalA, useCellFormat));
                        sheet.addCell(new Number(col++, row, signalB, useCellFormat));
                        row++;
                    }

                }
                // The signal sums fill columns 9 and 10 of the protein row, under "Signal A sum"
                // and "Signal B sum".
                sheet.addCell(new Number(protcol++, proteinrow, sigAsum, defaultFormat));
                sheet.addCell(new Number(protcol++, proteinrow, sigBsum, defaultFormat));

            }
            // Cells are only saved to the file by this write; the finally block then closes the
            // workbook.
            workbook.write();
        } finally {
            // The file is closed also when a row fails to write.
            workbook.close();
        }
    }

    /**
     * Same sequence as the other starters but with GenericParser, and the PTM column is always
     * passed as 0.
     */
    private void startGenericParser() {
        GenericParser GP = new GenericParser();
        GP.setProtsAndPeps(ProtsAndPeps);
        GP.setProteinInfo(ProteinInfo);
        GP.setPeptideColumn(peptideColumn);
        GP.setPeptideSignalA(peptideSignalA);
        GP.setPeptideSignalB(peptideSignalB);
        GP.setModificationColumn(modificationColumn);
        GP.setProteinNameColumn(proteinNameColumn);
        GP.setUseUniquePeptidesOnly(useUniquePeptidesOnly);
        GP.setPTMpositionColNumber(0);
        if (usePeptideReport) {
            GP.setUsePeptideReport(usePeptideReport);
        }
        if (fileName.equals("")) {
            System.out.println("Could not parse, no filename was given");
        } else {
            GP.setFileName(fileName);
            GP.run();
            ProtsAndPeps = GP.getProtsAndPeps();
            ProteinInfo = GP.getProteinInfo();
        }

        headers = GP.getHeaders();
    }

    /**
     * Same column detection as getMSQColumns, using GenericParser.
     */
    public void getGenericColumns() {
        GenericParser GP = new GenericParser();
        if (fileName.equals("")) {
            System.out.println("Could not parse, no filename was given");
        } else {

            try {
                GP.setFileName(fileName);
                GP.determineColumnsFromFirstRead();

                headers = GP.getHeaders();

                this.setProteinNameColumn(GP.getProteinNameColumn());
                this.setPeptideColumn(GP.getPeptideColumn());
                this.setPeptideSignalA(GP.getPeptideSignalA());
                this.setPeptideSignalB(GP.getPeptideSignalB());
                this.setModificationColumn(GP.getModificationColumn());

            } catch (IOException ex) {

            }

        }
    }

    /**
     * index is the peptide's position in the protein's list.
     */
    public String getPeptideModification(String proteinName, int index) {
        return ProtsAndPeps.get(proteinName).get(index).getModification();
    }

    /**
     * Returns 1 plus the summed binomial probabilities of 1 to nrP conversions among the
     * sequence's prolines, i.e. 1 plus the chance that at least one converts. Example: one "P"
     * with percentage 0.1 gives 1 + 0.1 = 1.1; a sequence without "P" gives 1.0.
     */
    public float prolineConversion(String sequence, float percentage) {
        int nrP = getAminoAcidOccurence("P", sequence);
        float probability = 0.0f;
        for (int t = 1; t <= nrP; t++) {
            probability = probability + binomdist(getAminoAcidOccurence("P", sequence), t, percentage);
        }
        float correctionFactor = 1.0f + probability;

        return correctionFactor;
    }

    /**
     * For each peptide, multiplies signal B by the same factor as prolineConversion, writes the
     * result back as text into the info row, and sets the ratio to new B over A. Example: B 100, A
     * 50, one proline at 0.1 gives 110 and ratio 2.2. A second call multiplies again.
     */
    public void correctProlineConversion(String proteinName, float percentage) {
        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
            int nrP = getAminoAcidOccurence("P", QA.getSequence());
            float oldArea = Float.parseFloat(QA.getPeptideinfo()[peptideSignalB]);

            float probability = 0;
            for (int t = 1; t <= nrP; t++) {
                probability = probability + binomdist(getAminoAcidOccurence("P", QA.getSequence()), t, percentage);
            }

            float correctionFactor = 1 + probability;
            float newArea = oldArea * correctionFactor;
            float newRatio = newArea / Float.parseFloat(QA.getPeptideinfo()[peptideSignalA]);
            QA.getPeptideinfo()[getPeptideSignalB()] = String.valueOf(newArea);
            QA.setRatio(newRatio);
        }
    }

    /**
     * Binomial probability of n out of N, written with Theta = p/(1−p): Theta^n·(1+Theta)^−N
     * equals p^n·(1−p)^(N−n). Example: N 2, n 1, p 0.5 gives Theta 1 and 2·1·2^−2 = 0.5.
     */
    private float binomdist(int N, int n, float occurence) {
        float Theta = occurence / (1 - occurence);

        double chance = (calculateFactorial(N) / (calculateFactorial(n) * calculateFactorial(N - n))) * Math.pow(Theta, n) * Math.pow((1 + Theta), 0 - N);
        return (float) chance;
    }

    /**
     * Float factorial: 0 gives 1, and from 35 on the product exceeds the float range and becomes
     * Infinity.
     */
    private float calculateFactorial(int x) {
        float result = 1;
        for (int t = 1; t <= x; t++) {
            result = result * t;
        }
        return result;
    }

    /**
     * Counts characters equal to AA, case-sensitively; an AA longer than one character never
     * matches. Example: "P" in "PEPTIDE" gives 2.
     */
    public int getAminoAcidOccurence(String AA, String sequence) {
        int count = 0;
        for (int t = 0; t < sequence.length(); t++) {
            String X = String.valueOf(sequence.charAt(t));
            if (AA.equals(X)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Mean ratio of the checked peptides; with none checked the float division 0/0 gives NaN, and
     * an unknown name throws NullPointerException.
     */
    public float getProteinRatio(String proteinName) {
        float protRatio = 0;
        int counter = 0;
        float totalRatio = 0;
        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
            if (QA.isChecked()) {
                totalRatio = totalRatio + QA.getRatio();
                counter++;
            }
        }
        protRatio = totalRatio / counter;
        return protRatio;
    }

    /**
     * Mean log ratio of the checked peptides, with the same NaN result when none are checked.
     */
    public float getProteinLogRatio(String proteinName) {
        float protRatio = 0;
        int counter = 0;
        float totalRatio = 0;
        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
            if (QA.isChecked()) {
                totalRatio = totalRatio + QA.getLogRatio();
                counter++;
            }
        }
        protRatio = totalRatio / counter;
        return protRatio;
    }

    /**
     * Sample standard deviation of checked log ratios from SS = Σx² − (Σx)²/n divided by n−1; a
     * single checked peptide gives 0/0, that is NaN.
     */
    public float getProteinLogSTDEV(String proteinName) {
        float x = 0f;
        float x2 = 0f;
        float SS = 0f;
        int n = 0;
        float stdev = 0;
        float totalRatio = 0f;
        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
            if (QA.isChecked()) {
                x = x + QA.getLogRatio();
                x2 = x2 + QA.getLogRatio() * QA.getLogRatio();
                n++;
            }

        }

        float xave = x / n;
        float x2ave = x2 / n;
        SS = x2 - ((x * x) / n);
        float variance = SS / (n - 1);
        stdev = (float) Math.sqrt(variance);

        return stdev;
    }

    /**
     * Same formula on plain ratios. Example: 1, 2, 3 give x 6, x2 14, SS 14 − 12 = 2, variance 1,
     * result 1.
     */
    public float getProteinSTDEV(String proteinName) {
        float x = 0f;
        float x2 = 0f;
        float SS = 0f;
        int n = 0;
        float stdev = 0;

        float totalRatio = 0f;
        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
            if (QA.isChecked()) {
                x = x + QA.getRatio();
                x2 = x2 + QA.getRatio() * QA.getRatio();
                n++;
            }
        }

        float xave = x / n;
        float x2ave = x2 / n;
        SS = x2 - ((x * x) / n);
        float variance = SS / (n - 1);
        stdev = (float) Math.sqrt(variance);

        return stdev;
    }

    /**
     * Counts checked peptides only, so after deselection it can be below the list size.
     */
    public int getProteinPeptideNumber(String proteinName) {
        int nrpeptides = 0;
        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
            if (QA.isChecked()) {
                nrpeptides++;
            }
        }
        return nrpeptides;
    }

    public ArrayList<QuantifiedAminoAcidSequence> getQuantifiedPeptides(String proteinName) {
        return ProtsAndPeps.get(proteinName);
    }

    /**
     * Returns |(average − test)/(STDEV/√n)|. Example: STDEV 2, n 4, average 3, test 1 give 1 as
     * the divisor and t = 2.
     */
    public float getProteinTstatistics(float STDEV, int n, float averageRatio, float testAverage) {
        float t = 0;
        float ssample = (float) (STDEV / Math.sqrt(n));
        t = (averageRatio - testAverage) / ssample;
        return Math.abs(t);
    }

    /**
     * Two-sided one-sample t-test p-value from Commons Math tTest(mu, sample) of the checked log
     * ratios against testvalue; an unknown protein name throws NullPointerException, which neither
     * catch handles.
     */
    public float getProteinLogPvalue(String proteinName, int sides, float alpha, double testvalue) {
        double pVal;
        try {
            int length = ProtsAndPeps.get(proteinName).size();
            double observed[] = new double[length];
            int counter = 0;
            // observed is sized for all peptides but only its first counter slots are filled, so
            // copyOf trims the unfilled tail.
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
                if (QA.isChecked()) {
                    observed[counter] = QA.getLogRatio();
                    counter++;
                }
            }
            // only the checked peptides take part in the test
            pVal = TestUtils.tTest(testvalue, Arrays.copyOf(observed, counter));
            // With fewer than two checked values the result is 1.0, either from this check or from
            // the IllegalArgumentException catch below.
            if (counter <= 1) {
                return 1.0f;
            }
        } catch (java.lang.IllegalArgumentException ex) {
            return 1.0f;
        } catch (MathException ex) {
            return 1.0f;
        }
        return (float) pVal;

    }

    /**
     * Same test on plain ratios instead of log ratios.
     */
    public float getProteinPvalue(String proteinName, int sides, float alpha, double testvalue) {
        double pVal;
        try {
            int length = ProtsAndPeps.get(proteinName).size();
            double observed[] = new double[length];
            int counter = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(proteinName)) {
                if (QA.isChecked()) {
                    observed[counter] = QA.getRatio();
                    counter++;
                }
            }
            // only the checked peptides take part in the test
            pVal = TestUtils.tTest(testvalue, Arrays.copyOf(observed, counter));
            if (counter <= 1) {
                return 1.0f;
            }
        } catch (java.lang.IllegalArgumentException ex) {
            return 1.0f;
        } catch (MathException ex) {
            return 1.0f;
        }
        return (float) pVal;

    }

    public boolean isPeptideChecked(QuantifiedAminoAcidSequence QA) {
        return QA.isChecked();
    }

    /**
     * Averages the per-protein mean of checked ratios, weighting each protein equally whatever its
     * peptide count. Example: one protein with 1 and 3 (mean 2) and one with 4 give 3. A protein
     * without checked peptides adds NaN, so the result is NaN.
     */
    private float getMedianRatio() {
        float totalRatio = 0;
        float totalCount = 0;
        Iterator it = ProtsAndPeps.keySet().iterator();
        while (it.hasNext()) {
            float x = 0f;
            int count = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(it.next())) {
                if (QA.isChecked()) {
                    x = x + QA.getRatio();
                    count++;
                }
            }
            totalRatio += (x / count);
            totalCount++;
        }
        return (totalRatio / totalCount);
    }

    /**
     * Median of all checked log ratios pooled over proteins; an even count averages the middle
     * pair, e.g. −1, 0, 2, 5 give index 2 and (0 + 2)/2 = 1. With no checked values the index is
     * −1 and the access throws ArrayIndexOutOfBoundsException.
     */
    private float getMedianLogRatio() {
        float totalRatio = 0;
        float totalCount = 0;
        ArrayList<Float> FloatArray = new ArrayList<Float>();
        Iterator it = ProtsAndPeps.keySet().iterator();
        while (it.hasNext()) {
            boolean hasvalues = false;
            float x = 0f;
            int count = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(it.next())) {
                if (QA.isChecked()) {
                    x = x + QA.getLogRatio();
                    count++;
                    FloatArray.add(QA.getLogRatio());
                    hasvalues = true;
                }
            }
        }
        Float[] FLArray = FloatArray.toArray(new Float[0]);
        Arrays.sort(FLArray);
        int index = FLArray.length / 2;
        System.out.println(index + " " + FLArray.length);
        if (FLArray.length % 2 != 0) {
            return FLArray[index];
        } else {
            return (FLArray[(index - 1)] + FLArray[index]) / 2;
        }
    }

    /**
     * Returns the last column of the header row equal to the name, or 0 when none matches, which
     * looks the same as a match at column 0.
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
     * Divides each checked ratio by the getMedianRatio value and returns that value; unchecked
     * ratios stay as they were, and a second call divides again.
     */
    public float normalizeRatiosAgainstMedian() {
        float median = getMedianRatio();
        Iterator it = ProtsAndPeps.keySet().iterator();
        while (it.hasNext()) {
            float x = 0f;
            int count = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(it.next())) {
                if (QA.isChecked()) {
                    x = QA.getRatio() / median;
                    QA.setRatio(x);
                }
            }
        }
        return median;
    }

    /**
     * Subtracts the pooled median from every peptide's log ratio, checked or not, and returns the
     * median.
     */
    public float normalizeLogRatiosAgainstMedian() {
        float median = getMedianLogRatio();
        Iterator it = ProtsAndPeps.keySet().iterator();
        while (it.hasNext()) {
            float x = 0f;
            int count = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(it.next())) {
                x = QA.getLogRatio() - median;
                QA.setLogRatio(x);
            }
        }
        return median;
    }

    /**
     * Divides checked ratios only by the given factor and returns it.
     */
    public float normalizeRatiosAgainstFactor(float factor) {
        Iterator it = ProtsAndPeps.keySet().iterator();
        while (it.hasNext()) {
            float x = 0f;
            int count = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(it.next())) {
                if (QA.isChecked()) {
                    x = QA.getRatio() / factor;
                    QA.setRatio(x);
                }
            }
        }
        return factor;
    }

    /**
     * Subtracts the factor from checked log ratios only and returns it.
     */
    public float normalizeLogRatiosAgainstFactor(float factor) {
        Iterator it = ProtsAndPeps.keySet().iterator();
        while (it.hasNext()) {
            float x = 0f;
            int count = 0;
            for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(it.next())) {
                if (QA.isChecked()) {
                    x = QA.getLogRatio() - factor;
                    QA.setLogRatio(x);
                }
            }
        }
        return factor;
    }

    /**
     * A value is the mean of log2 of the summed signal A and the summed signal B of the checked
     * peptides; M is log2 of the protein's mean ratio. Example: sums 4 and 16 give 2 and 4, so A
     * is 3; a mean ratio of 4 gives M 2. A NaN in either, as with no checked peptides, sets both
     * to 0.
     */
    public Float[] getMAvalues(String protID) {
        Float[] MA = new Float[2];
        double V1 = 0f;
        double V2 = 0f;

        for (QuantifiedAminoAcidSequence QA : ProtsAndPeps.get(protID)) {
            if (QA.isChecked()) {
                V1 = V1 + Double.parseDouble(QA.getPeptideinfo()[peptideSignalA]);
                V2 = V2 + Double.parseDouble(QA.getPeptideinfo()[peptideSignalB]);

            }

        }
        V1 = (Math.log10(V1) / Math.log10(2));
        V2 = (Math.log10(V2) / Math.log10(2));
        MA[0] = (float) ((V1 + V2) / 2);
        MA[1] = (float) (Math.log10(this.getProteinRatio(protID)) / Math.log10(2));
        if (MA[0].isNaN() || MA[1].isNaN()) {
            MA[0] = 0f;
            MA[1] = 0f;
        }

        return MA;
    }

    /**
     * Sets the checked flag to b on each peptide whose isPeptideUnique() is false; unique peptides
     * keep their flag.
     */
    public void selectOrUnselectUniquePeptides(boolean b) {

        for (String protein : ProtsAndPeps.keySet()) {
            for (QuantifiedAminoAcidSequence seq : ProtsAndPeps.get(protein)) {
                if (seq.isPeptideUnique() == false) {
                    seq.setChecked(b);
                }
            }

        }

    }

    /**
     * For proteins with more than three checked peptides, leaves each checked peptide out in turn
     * and scores it against the mean and standard deviation of the others; those at a z-score of 3
     * or more are unchecked afterwards, and their total count is returned.
     */
    public int doOutlierDetection() {
        int counter;
        ArrayList<Integer> Outliers;
        int totalcounter = 0;

        for (String protein : ProtsAndPeps.keySet()) {
            if (getProteinPeptideNumber(protein) > 3) { //do only for 4 values or more
                Outliers = new ArrayList<Integer>();
                getProteinLogSTDEV(protein);
                counter = 0;
                for (QuantifiedAminoAcidSequence seq : ProtsAndPeps.get(protein)) {
                    if (seq.isChecked()) {
                        // Unchecking the peptide removes it from the mean and deviation below, so
                        // it is compared only with the others. Example: 0, 0.1, −0.1, 0.05 have
                        // mean 0.0125 and deviation about 0.085, so 2 scores about 23.
                        seq.setChecked(false);
                        float mean = getProteinLogRatio(protein);
                        float STDEV = getProteinLogSTDEV(protein);
                        float Zscore = Math.abs(seq.getLogRatio() - mean) / STDEV;
                        if (Zscore >= 3) {
                            Outliers.add(counter);
                        }
                        // The flag is restored before the next peptide, so each test sees all
                        // other checked peptides.
                        seq.setChecked(true);
                    }
                    // counter advances for unchecked peptides too, so the stored values are
                    // positions in the protein's list.
                    counter++;
                }

                // Unchecking happens only after all tests, so a found outlier does not change how
                // the other peptides are scored.
                for (Integer t : Outliers) {
                    ProtsAndPeps.get(protein).get(t).setChecked(false);
                    totalcounter++;
                }
            }

        }

        return totalcounter;

    }

    public void findConversionFactorPerProtein() {
    }

    public HashMap<String, String[]> getProteinInfo() {
        return ProteinInfo;
    }

    public void setProteinInfo(HashMap<String, String[]> ProteinInfo) {
        this.ProteinInfo = ProteinInfo;
    }

    public HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> getProtsAndPeps() {
        return ProtsAndPeps;
    }

    public void setProtsAndPeps(HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> ProtsAndPeps) {
        this.ProtsAndPeps = ProtsAndPeps;
    }

    public boolean isIsPConverted() {
        return isPConverted;
    }

    public void setIsPConverted(boolean isPConverted) {
        this.isPConverted = isPConverted;
    }

    public float getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(float conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public int getScanNumberColNumber() {
        return ScanNumberColNumber;
    }

    public void setScanNumberColNumber(int ScanNumberColNumber) {
        this.ScanNumberColNumber = ScanNumberColNumber;
    }

    /**
     * Starts with empty maps; a parser run or setProtsAndPeps fills them.
     */
    public ProtsAndPepsDataHandler() {

    }

    /**
     * Keeps the given maps themselves, so ratio and checked-flag changes made here are visible to
     * whoever holds them.
     */
    public ProtsAndPepsDataHandler(HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> PAP, HashMap<String, String[]> Pinfo) {
        ProteinInfo = Pinfo;
        ProtsAndPeps = PAP;
    }
}
