/*
 * Tests FastaParser against FASTA text written to temporary files: records come back from
 * getSequence in file order until it returns null, a line limit bounds the search for a title, and
 * title patterns from FastaHeaderRegexes choose which header part becomes the identifier and which
 * the description. Each test builds its own parser on a file made by fasta.
 */
package nl.uu.chem.bioinformatics.statquant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import nl.uu.chem.bioinformatics.statquant.model.FastaHeaderRegexes;
import nl.uu.chem.bioinformatics.statquant.model.FastaSequence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaParserTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files from fasta
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text unchanged as US-ASCII to a new empty file in that folder.
     */
    File fasta(String text) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes("US-ASCII"));
        return file;
    }

    @Test
    public void readsRecordsInOrder() throws Exception {
        FastaParser parser = new FastaParser(fasta(">A1 first protein\nmk pe\nPT\n>nodescription\nGG\n>B2 second\nAAA\n>C3.1|x third\nCC\n"));
        FastaSequence first = parser.getSequence();
        assertEquals("A1", first.getIdentifier());
        assertEquals("first protein", first.getDescription());
        assertEquals("MKPEPT", first.getSequence());
        // a title without a description does not match the default pattern: it is skipped with
        // its sequence
        FastaSequence second = parser.getSequence();
        assertEquals("B2", second.getIdentifier());
        assertEquals("AAA", second.getSequence());
        // the id ends at a dot or bar, and the description still starts after the first space
        FastaSequence third = parser.getSequence();
        assertEquals("C3", third.getIdentifier());
        assertEquals("third", third.getDescription());
        // Null marks that no record is left after the third.
        assertNull(parser.getSequence());
        parser.close();
    }

    @Test
    public void lineLimitStopsTheSearchForATitle() throws Exception {
        FastaParser parser = new FastaParser(fasta("junk\njunk\njunk\n>A1 first\nKK\n"));
        assertNull(parser.getSequence(1));
        parser = new FastaParser(fasta("junk\n>A1 first\nKK\n"));
        assertEquals("A1", parser.getSequence(1).getIdentifier());
    }

    @Test
    public void shippedHeaderTypesParseTheirHeaders() throws Exception {
        FastaHeaderRegexes regexes = FastaHeaderRegexes.getInstance();
        assertEquals(java.util.Arrays.asList("Plain (id description)", "UniProt (db|accession|name description)"),
                java.util.Arrays.asList(regexes.getDescriptions()));

        // Under the UniProt pattern the identifier is the second bar-separated field, and the
        // description is everything after the first space.
        FastaParser parser = new FastaParser(fasta(">sp|P12345|ONE_HUMAN Protein one OS=Homo sapiens\nKK\n"));
        parser.setTitlePattern(regexes.getRegex("UniProt (db|accession|name description)"));
        FastaSequence seq = parser.getSequence();
        assertEquals("P12345", seq.getIdentifier());
        assertEquals("Protein one OS=Homo sapiens", seq.getDescription());

        parser = new FastaParser(fasta(">X9 plain one\nKK\n"));
        parser.setTitlePattern(regexes.getRegex("Plain (id description)"));
        assertEquals("X9", parser.getSequence().getIdentifier());
    }
}
