/*
 * Runs FastaChecker on its real worker threads against FASTA files, and checks what it marks on
 * the handler and how it signals completion. The check helper attaches an observer that records
 * each ProcessingFinishedEvent message and then starts the check. It waits for the first such
 * event, then joins every live thread named "FastaCheckerTest_"-style worker
 * ("FastaCheckerThread_"), so any later finished event is also recorded before the list is copied.
 * The returned list therefore shows both the message and how many finished events were sent.
 */
package nl.uu.chem.bioinformatics.statquant.fastachecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandler;
import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandlerTest;
import nl.uu.chem.bioinformatics.statquant.events.ProcessingFinishedEvent;
import nl.uu.chem.bioinformatics.statquant.model.FastaHeaderRegexes;
import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The threaded uniqueness check, run for real.
 */
public class FastaCheckerTest {

    /**
     * Relative path, resolved against the working directory.
     */
    static final String PROTEINS = "src/test/resources/proteins.fasta";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Must match, character for character, a name that FastaHeaderRegexes registers; the same
     * string appears in the GUI's regex chooser.
     */
    static final String UNIPROT = "UniProt (db|accession|name description)";

    /** Runs one check and returns the finished messages, once every worker has ended. */
    static List<String> check(ProtsAndPepsDataHandler handler, String fasta) throws Exception {
        final List<String> messages = new ArrayList<String>();
        // The first finished event releases the latch, but the observer still records any later
        // ones, so duplicate events show up in the list size.
        final CountDownLatch finished = new CountDownLatch(1);
        FastaChecker checker = new FastaChecker();
        checker.setObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg instanceof ProcessingFinishedEvent) {
                    // The observer is called from worker threads while the test thread reads the
                    // list, so both sides lock it.
                    synchronized (messages) {
                        messages.add(((ProcessingFinishedEvent) arg).getMessage());
                    }
                    finished.countDown();
                }
            }
        });
        checker.check(handler, new File(fasta),
                FastaHeaderRegexes.getInstance().getRegex(UNIPROT));
        // Fails after 30 s instead of hanging when no finished event ever comes.
        assertTrue("no finished event", finished.await(30, TimeUnit.SECONDS));
        // Joins with a timeout, so a stuck worker delays the test but does not block it forever.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("FastaCheckerThread_")) {
                thread.join(30000);
            }
        }
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }

    @Test
    public void findsPeptidesPresentInMoreThanOneEntry() throws Exception {
        ProtsAndPepsDataHandler handler = ProtsAndPepsDataHandlerTest.msquant(false, false, 0);
        // QWERTYK occurs in both P1 and P2, which makes it the one non-unique peptide.
        assertEquals(java.util.Arrays.asList("Found 1 non unique peptides"), check(handler, PROTEINS));
        assertTrue(handler.isFilteredForUniqueness());
        QuantifiedAminoAcidSequence qwerty = handler.getQuantifiedPeptides("P2").get(2);
        // Copies the set into a TreeSet so the string has a fixed order.
        assertEquals("[P1, P2]", new java.util.TreeSet<String>(qwerty.getPresentInProteins()).toString());
        // SAMPLER stands twice in the entry of P2 and in no other
        QuantifiedAminoAcidSequence sampler = handler.getQuantifiedPeptides("P2").get(0);
        // Repeats of SAMPLER inside the entry of P2 do not make it non-unique.
        assertEquals("[P2]", sampler.getPresentInProteins().toString());

        // a second run on the same experiment finds the same
        assertEquals(java.util.Arrays.asList("Found 1 non unique peptides"), check(handler, PROTEINS));

        // false unchecks the non-unique peptides and leaves the unique ones checked; true checks
        // them again.
        handler.selectOrUnselectUniquePeptides(false);
        assertFalse(qwerty.isChecked());
        assertTrue(sampler.isChecked());
        handler.selectOrUnselectUniquePeptides(true);
        assertTrue(qwerty.isChecked());
    }

    @Test
    public void sendsOneFinishedEventAfterEveryWorkerEnded() throws Exception {
        // many checks at once, so that a worker may end before the next one has started
        final File tiny = tmp.newFile("tiny.fasta");
        // One entry with a single residue, so each worker ends almost at once.
        java.nio.file.Files.write(tiny.toPath(), ">X1 x\nG\n".getBytes("US-ASCII"));
        final List<Integer> counts = new ArrayList<Integer>();
        List<Thread> checks = new ArrayList<Thread>();
        // Forty concurrent checks, each with its own handler; every one must report exactly one
        // finished message.
        for (int run = 0; run < 40; run++) {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        int count = check(ProtsAndPepsDataHandlerTest.generic(false, false), tiny.getPath()).size();
                        synchronized (counts) {
                            counts.add(count);
                        }
                    } catch (Throwable ex) {
                        synchronized (counts) {
                            counts.add(-1);
                        }
                    }
                }
            };
            checks.add(thread);
            thread.start();
        }
        for (Thread thread : checks) {
            thread.join();
        }
        assertEquals(java.util.Collections.nCopies(40, 1), counts);
    }
}
