/*
 * Checks ProtsAndPepsDataHandler against small tab-separated fixtures in src/test/resources. Each
 * handler is set up with column indices and options through setters, and runParser must come last,
 * after every setter. Each test then reads back the proteins, peptides, ratios, statistics or
 * exported files that the handler built. The static msquant, generic and resource helpers are
 * public because FastaCheckerTest and StatQuantGuiTest build their handlers with them too. Every
 * test builds fresh handlers, so unchecking peptides or normalizing in one test cannot change
 * another.
 */
package nl.uu.chem.bioinformatics.statquant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data handler driven as StatQuantGuiView.loadFiles drives it.
 */
public class ProtsAndPepsDataHandlerTest {

    /**
     * JUnit gives each test a new directory and deletes it afterwards, so the exported reports
     * never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolves against the working directory, so these tests and those that borrow this helper
     * must run from the project root.
     */
    public static String resource(String name) {
        return new File("src/test/resources/" + name).getAbsolutePath();
    }

    /** Columns of msquant.txt, as the load window finds them. */
    public static ProtsAndPepsDataHandler msquant(boolean addAreas, boolean peptideReport, int ptmColumn) {
        // The addAreas flag goes to setUseUniquePeptidesOnly; msquantParser2Options shows that
        // true merges rows that have the same peptide and modification.
        ProtsAndPepsDataHandler handler = new ProtsAndPepsDataHandler();
        handler.setUseUniquePeptidesOnly(addAreas);
        handler.setFileName(resource("msquant.txt"));
        handler.setPTMpositionColNumber(ptmColumn);
        handler.setUsePeptideReport(peptideReport);
        // In peptide-report mode the key column becomes the peptide column (2) and the description
        // comes from the accession column (0), so results are keyed by peptide instead of by
        // protein.
        handler.setProteinNameColumn(peptideReport ? 2 : 0);
        handler.setProtDescriptionColumn(peptideReport ? 0 : 1);
        handler.setPeptideColumn(2);
        handler.setModificationColumn(3);
        // Signals A and B are the two intensity columns whose quotient gives each peptide's ratio.
        handler.setPeptideSignalA(9);
        handler.setPeptideSignalB(10);
        // The parser reads every column setting given above, so this call has to come after all of
        // them.
        handler.runParser("MSQuantParser2");
        return handler;
    }

    /**
     * Keeps the handler's peptide order, which the tests compare as ordered lists.
     */
    static List<String> sequences(ProtsAndPepsDataHandler handler, String protein) {
        List<String> list = new ArrayList<String>();
        for (QuantifiedAminoAcidSequence seq : handler.getQuantifiedPeptides(protein)) {
            list.add(seq.getSequence());
        }
        return list;
    }

    @Test
    public void msquantParser2FindsColumnsAndDropsZeroSignals() {
        ProtsAndPepsDataHandler columns = new ProtsAndPepsDataHandler();
        columns.setFileName(resource("msquant.txt"));
        // Reads the file's header line and sets the column fields; the asserted indices are the
        // same constants that msquant() hard-codes.
        columns.getMSQColumns();
        assertEquals(0, columns.getProteinNameColumn());
        assertEquals(2, columns.getPeptideColumn());
        assertEquals(3, columns.getModificationColumn());
        assertEquals(9, columns.getPeptideSignalA());
        assertEquals(10, columns.getPeptideSignalB());
        // Column 8 is the one that msquant(false, false, 8) passes as the PTM column in
        // msquantParser2Options.
        assertEquals(8, columns.headerIndex("Checked PTM info"));

        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        // PROLINEPK's row ends with an empty cell and is still read as a peptide
        assertEquals(3, handler.getProtsAndPeps().size());
        // 5 + 3 + 1 gives 9 peptides in total; the median and report tests below rely on that
        // count.
        assertEquals(5, handler.getProteinPeptideNumber("P1"));
        assertEquals(3, handler.getProteinPeptideNumber("P2"));
        // MNOPK has signal B 0 and is dropped
        assertEquals(java.util.Arrays.asList("PROLINEPK"), sequences(handler, "P3"));
        // The log ratio is base 2: log2(0.5) = -1.
        assertEquals(0.5f, handler.getProteinRatio("P3"), 1e-6);
        assertEquals(-1f, handler.getProteinLogRatio("P3"), 1e-6);
        assertEquals("Protein one", handler.getProteinDescription("P1"));
    }

    @Test
    public void msquantParser2Options() {
        // Add peptide areas: the two SAMPLER rows with the same modification become one peptide
        ProtsAndPepsDataHandler merged = msquant(true, false, 0);
        // The two SAMPLER rows merge into one, so P2 has two peptides instead of three.
        assertEquals(java.util.Arrays.asList("SAMPLER", "QWERTYK"), sequences(merged, "P2"));
        QuantifiedAminoAcidSequence sampler = merged.getQuantifiedPeptides("P2").get(0);
        // Index 9 is the signal A column; the merged peptide holds the summed area.
        assertEquals(800f, Float.parseFloat(sampler.getPeptideinfo()[9]), 1e-3);
        assertEquals(1.0f, sampler.getRatio(), 1e-6);

        // Peptide report: rows keyed by peptide and its modifications, light labels left out
        ProtsAndPepsDataHandler report = msquant(false, true, 0);
        // Report keys are the peptide followed by its modification text; with no modification only
        // the trailing spaces remain, as in "QWERTYK  ".
        assertTrue(report.getProtsAndPeps().containsKey("SAMPLER  Phospho_ST , "));
        assertTrue(report.getProtsAndPeps().containsKey("QWERTYK  "));
        assertEquals("P2 \t Protein two", report.getProteinDescription("QWERTYK  "));

        // PTM info: the checked PTM sequence with its score
        ProtsAndPepsDataHandler ptm = msquant(false, false, 8);
        // Only the first SAMPLER row carries checked PTM text, so the second row's getter returns
        // the bare sequence.
        assertEquals("[SAMpPLER score: 55]", ptm.getQuantifiedPeptides("P2").get(0).getSeqWithMods());
        assertEquals("SAMPLER", ptm.getQuantifiedPeptides("P2").get(1).getsequenceWithMods());
    }

    @Test
    public void genericParserOptions() {
        ProtsAndPepsDataHandler columns = new ProtsAndPepsDataHandler();
        columns.setFileName(resource("generic.txt"));
        // Finds the generic layout's columns; these match the constants in generic().
        columns.getGenericColumns();
        assertEquals(1, columns.getProteinNameColumn());
        assertEquals(2, columns.getPeptideColumn());
        assertEquals(4, columns.getPeptideSignalA());
        assertEquals(5, columns.getPeptideSignalB());

        ProtsAndPepsDataHandler plain = generic(false, false);
        // P4's protein name comes from column 1, so the empty first column does not stop the row
        // from being read.
        assertEquals(3, plain.getProteinPeptideNumber("P2"));
        // FIRSTK's row has an empty first column
        assertEquals(java.util.Arrays.asList("FIRSTK"), sequences(plain, "P4"));

        ProtsAndPepsDataHandler merged = generic(true, false);
        assertEquals(java.util.Arrays.asList("SAMPLER", "QWERTYK"), sequences(merged, "P2"));
        assertEquals(1.02f, merged.getQuantifiedPeptides("P2").get(0).getRatio(), 1e-6);

        ProtsAndPepsDataHandler report = generic(false, true);
        // Keyed by peptide, SAMPLER counts both of its rows.
        assertEquals(2, report.getProteinPeptideNumber("SAMPLER"));
        assertTrue(report.getProtsAndPeps().containsKey("FIRSTK"));
    }

    /**
     * Generic counterpart of msquant(), with fixed columns and the "generic" parser.
     */
    public static ProtsAndPepsDataHandler generic(boolean addAreas, boolean peptideReport) {
        ProtsAndPepsDataHandler handler = new ProtsAndPepsDataHandler();
        handler.setUseUniquePeptidesOnly(addAreas);
        handler.setUsePeptideReport(peptideReport);
        handler.setFileName(resource("generic.txt"));
        handler.setProteinNameColumn(1);
        handler.setProtDescriptionColumn(6);
        handler.setPeptideColumn(2);
        handler.setModificationColumn(3);
        handler.setPeptideSignalA(4);
        handler.setPeptideSignalB(5);
        handler.runParser("generic");
        return handler;
    }

    @Test
    public void olderProteinBlockExportIsReadWithTheDefaultParser() {
        // Uses the no-argument runParser, which reads the block layout where each protein groups
        // its peptides.
        ProtsAndPepsDataHandler handler = new ProtsAndPepsDataHandler();
        handler.setFileName(resource("msquant_blocks.txt"));
        handler.setProteinNameColumn(1);
        handler.setPeptideColumn(0);
        handler.setModificationColumn(3);
        handler.setPeptideSignalA(1);
        handler.setPeptideSignalB(2);
        // the empty modification cells end their rows
        handler.runParser();
        assertEquals(java.util.Arrays.asList("AAAK", "CCCK"), sequences(handler, "P9"));
        assertEquals(java.util.Arrays.asList("DDDK"), sequences(handler, "P8"));
        // P9's ratio comes out at 2.5 from its two peptides AAAK and CCCK.
        assertEquals(2.5f, handler.getProteinRatio("P9"), 1e-6);
        // Index 2 of the protein info array holds the description.
        assertEquals("Protein nine", handler.getProteinInfo().get("P9")[2]);
    }

    @Test
    public void reportNumbersProteinsFromOneWithTheirPeptides() throws Exception {
        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        String name = new File(tmp.getRoot(), "exp").getAbsolutePath();
        // The report is written to the given name with "_report.txt" appended.
        handler.saveTotalReport(name);
        List<String> lines = Files.readAllLines(new File(name + "_report.txt").toPath());
        List<String> numbers = new ArrayList<String>();
        int peptideLines = 0;
        // A line starting with "nr " is a protein header; the next line begins with that protein's
        // number. Lines starting with a tab and "P" are counted as peptide lines.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("nr ")) {
                numbers.add(lines.get(i + 1).split("\t")[0]);
            } else if (lines.get(i).startsWith("\tP")) {
                peptideLines++;
            }
        }
        // Proteins are numbered from 1 in report order, one number per protein.
        assertEquals(java.util.Arrays.asList("1", "2", "3"), numbers);
        assertEquals(9, peptideLines);
    }

    @Test
    public void excelExportWritesProteinsAndPeptides() throws Exception {
        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        File list = new File(tmp.getRoot(), "list");
        // With false only the protein list is written, with ".xls" appended to the name: one
        // header row plus three protein rows.
        handler.saveReportAsExcel(list.getAbsolutePath(), "expA", false);
        Sheet sheet = Workbook.getWorkbook(new File(list.getAbsolutePath() + ".xls")).getSheet("expA");
        assertEquals("Id", sheet.getCell(1, 0).getContents());
        assertEquals("1", sheet.getCell(0, 1).getContents());
        assertEquals(4, sheet.getRows());

        File report = new File(tmp.getRoot(), "report.xls");
        // This path already ends in ".xls" and is opened as given.
        handler.saveReportAsExcel(report.getAbsolutePath(), "expA", true);
        sheet = Workbook.getWorkbook(report).getSheet("expA");
        // two header rows, then each protein row followed by its peptide rows
        assertEquals(2 + 3 + 9, sheet.getRows());
        assertEquals("sequence", sheet.getCell(2, 1).getContents());
    }

    @Test
    public void pValueIsOneForTooFewPeptidesAndTestsLogRatiosAgainstZero() {
        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        // P3 has a single peptide, so both the log and the plain p-value return exactly 1 instead
        // of running a test.
        assertEquals(1.0f, handler.getProteinLogPvalue("P3", 2, 0.5f, 0.0), 0);
        assertEquals(1.0f, handler.getProteinPvalue("P3", 2, 0.5f, 1.0), 0);
        // P2's three log ratios lie close to 0, so a test against 0 is not significant.
        assertTrue(handler.getProteinLogPvalue("P2", 2, 0.5f, 0.0) > 0.5f);
        for (QuantifiedAminoAcidSequence seq : handler.getQuantifiedPeptides("P2")) {
            seq.setChecked(false);
        }
        handler.getQuantifiedPeptides("P2").get(0).setChecked(true);
        // With only one checked peptide left, P2 falls back to 1 as well.
        assertEquals(1.0f, handler.getProteinLogPvalue("P2", 2, 0.5f, 0.0), 0);
    }

    @Test
    public void normalizations() {
        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        // nine log ratios: the median is the fifth, 0.9 of GAMMAR
        assertEquals(0.9f, handler.normalizeLogRatiosAgainstMedian(), 1e-5);
        assertEquals(0f, handler.getQuantifiedPeptides("P1").get(2).getLogRatio(), 1e-5);
        assertEquals(-1.9f, handler.getProteinLogRatio("P3"), 1e-5);

        // an even count takes the mean of the two middle values
        handler.getQuantifiedPeptides("P3").get(0).setChecked(false);
        float[] sorted = new float[8];
        int i = 0;
        for (String protein : handler.getProtsAndPeps().keySet()) {
            for (QuantifiedAminoAcidSequence seq : handler.getQuantifiedPeptides(protein)) {
                if (seq.isChecked()) {
                    sorted[i++] = seq.getLogRatio();
                }
            }
        }
        java.util.Arrays.sort(sorted);
        // With eight values the median is the mean of sorted[3] and sorted[4].
        assertEquals((sorted[3] + sorted[4]) / 2, handler.normalizeLogRatiosAgainstMedian(), 1e-6);

        // against a factor only the checked peptides move
        float unchecked = handler.getQuantifiedPeptides("P3").get(0).getLogRatio();
        float checked = handler.getQuantifiedPeptides("P1").get(1).getLogRatio();
        // The factor is subtracted from the log ratio of checked peptides only.
        handler.normalizeLogRatiosAgainstFactor(0.5f);
        assertEquals(unchecked, handler.getQuantifiedPeptides("P3").get(0).getLogRatio(), 1e-6);
        assertEquals(checked - 0.5f, handler.getQuantifiedPeptides("P1").get(1).getLogRatio(), 1e-5);
    }

    @Test
    public void prolineCorrection() {
        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        // PAPK has 2 prolines at rate 0.5: 1 + (1 - 0.5^2) = 1.75. AAK has no proline, so its
        // factor is exactly 1.
        assertEquals(1.75f, handler.prolineConversion("PAPK", 0.5f), 1e-6);
        assertEquals(1.0f, handler.prolineConversion("AAK", 0.5f), 0);
        // PROLINEPK holds 2 prolines: 1 + P(at least one of 2 converted at 10%) = 1.19
        handler.correctProlineConversion("P3", 0.1f);
        QuantifiedAminoAcidSequence seq = handler.getQuantifiedPeptides("P3").get(0);
        assertEquals(59.5f, Float.parseFloat(seq.getPeptideinfo()[10]), 1e-3);
        assertEquals(0.595f, seq.getRatio(), 1e-5);
    }

    @Test
    public void outlierDetectionOnlyOnFourOrMorePeptides() {
        ProtsAndPepsDataHandler handler = msquant(false, false, 0);
        // Returns the number of peptides unchecked. Only P1 has the four or more peptides needed,
        // and its fifth peptide is the outlier.
        assertEquals(1, handler.doOutlierDetection());
        boolean[] checked = new boolean[5];
        for (int i = 0; i < 5; i++) {
            checked[i] = handler.getQuantifiedPeptides("P1").get(i).isChecked();
        }
        assertArrayEquals(new boolean[]{true, true, true, true, false}, checked);
        // A second pass over the already filtered data finds nothing more.
        assertEquals(0, handler.doOutlierDetection());
        // P2 has three peptides and is left alone, whatever their spread
        handler.getQuantifiedPeptides("P2").get(0).setRatio(100f);
        assertEquals(0, handler.doOutlierDetection());
        assertFalse(!handler.getQuantifiedPeptides("P2").get(0).isChecked());
    }
}
