/*
 * Finds, in parallel, the FASTA entries whose sequence contains each peptide. run groups the data
 * handler's peptides by upper-case sequence, collects the distinct lengths and starts the worker
 * threads. Workers call getNewAssignment, which reads the file one entry at a time and queues one
 * operation per length, and they report matches through updatePeptide. All three worker calls
 * synchronize on the pool, so file reading, peptide updates and observer notifications happen one
 * at a time. The last worker to call doneWorking counts the non-unique peptides, closes the file
 * and sends the finished event.
 */
package nl.uu.chem.bioinformatics.statquant.fastachecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandler;
import nl.uu.chem.bioinformatics.statquant.events.ProcessPreparingEvent;
import nl.uu.chem.bioinformatics.statquant.events.ProcessingFinishedEvent;
import nl.uu.chem.bioinformatics.statquant.events.ProgressEvent;
import nl.uu.chem.bioinformatics.statquant.model.FastaCheckerThreadOperation;
import nl.uu.chem.bioinformatics.statquant.model.FastaSequence;
import nl.uu.chem.bioinformatics.statquant.model.QuantifiedAminoAcidSequence;
import nl.uu.chem.bioinformatics.statquant.util.FastaParser;
import nl.uu.chem.bioinformatics.statquant.util.ThreadOptimum;

public class FastaCheckerThreadPool extends Observable implements Runnable {

    private final ProtsAndPepsDataHandler dataHandler;
    /**
     * These are the distinct lengths of the upper-case peptide sequences; each FASTA entry is
     * scanned once per length.
     */
    private Integer[] lengths;
    /**
     * Maps an upper-case sequence to every peptide object with that sequence, even across
     * proteins, so one match updates all of them.
     */
    private HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> map = new HashMap<String, ArrayList<QuantifiedAminoAcidSequence>>();
    private HashMap<String, ArrayList<QuantifiedAminoAcidSequence>> protsAndPeps = new HashMap<String, ArrayList<QuantifiedAminoAcidSequence>>();
    private FastaParser parser;
    /**
     * Counts the workers still running; the worker that brings it to zero in doneWorking finishes
     * the job.
     */
    private int numThreadsRunning = 0;
    /**
     * Holds the operations for the current FASTA entry; it is refilled only inside
     * getNewAssignment, and only once it is empty.
     */
    private ConcurrentLinkedQueue<FastaCheckerThreadOperation> workqueue = new ConcurrentLinkedQueue<FastaCheckerThreadOperation>();

    public FastaCheckerThreadPool(ProtsAndPepsDataHandler dataHandler, File fastafile, String regex) throws FileNotFoundException {
        this.dataHandler = dataHandler;
        parser = new FastaParser(fastafile);
        parser.setTitlePattern(regex);
    }

    @Override
    public void run() {
        setChanged();
        notifyObservers(new ProcessPreparingEvent());

        // doneWorking later walks this same map to count the results.
        protsAndPeps = dataHandler.getProtsAndPeps();

        // group peptides by their upper case sequence
        for (String protein : protsAndPeps.keySet()) {
            for (QuantifiedAminoAcidSequence seq : protsAndPeps.get(protein)) {
                String seqUC = seq.getSequence().toUpperCase();
                if (map.containsKey(seqUC)) {
                    map.get(seqUC).add(seq);
                    continue;
                }
                ArrayList<QuantifiedAminoAcidSequence> list = new ArrayList<QuantifiedAminoAcidSequence>();
                list.add(seq);
                map.put(seqUC, list);
            }
        }
        // For example, peptides PEPTIDE and ACDK give lengths {7, 4}, so every FASTA entry becomes
        // two operations.
        HashSet<Integer> lengthsset = new HashSet<Integer>();
        for (String key : map.keySet()) {
            lengthsset.add(key.length());
        }
        lengths = lengthsset.toArray(new Integer[0]);

        try {
            // If this call is interrupted, no worker is started and no finished event is ever
            // sent.
            int numthreads = ThreadOptimum.measure();
            // Only the keys matter here; each worker gets its own clone, so lookups never share
            // one HashMap between threads.
            HashMap<String, Void> placeholder = new HashMap<String, Void>();
            for (String key : map.keySet()) {
                placeholder.put(key, null);
            }

            // Every worker is counted before any starts, so one that ends early cannot bring the
            // count to 0 while others still run.
            numThreadsRunning = numthreads;
            for (int threadNumber = 0; threadNumber < numthreads; threadNumber++) {
                final FastaCheckerThread checker = new FastaCheckerThread(this, (HashMap<String, Void>) placeholder.clone(), threadNumber);
                checker.start();
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Synchronized method to get a new assignment, every worker has its own
     * assignments.
     *
     * @return Next assignment or null if it is to be considered complete
     */
    synchronized FastaCheckerThreadOperation getNewAssignment() {
        // The next FASTA entry is read only once the queue is drained. As a result, entries are
        // handled in file order and the operations of one entry are spread over the workers.
        if (workqueue.isEmpty()) {
            try {
                FastaSequence currentSequence = parser.getSequence();
                setChanged();
                // Progress is reported on the calling worker's thread while the pool lock is held,
                // including the final call where the parser returns null.
                notifyObservers(new ProgressEvent(parser.getFileProgress()));
                if (currentSequence != null) {

                    for (int length : lengths) {
                        workqueue.add(new FastaCheckerThreadOperation(currentSequence, length));
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(FastaCheckerThreadPool.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The queue is still empty only when the parser returned null or threw, and the null
        // return makes the calling worker stop.
        if (workqueue.isEmpty()) {
            return null;
        }
        return workqueue.poll();

    }

    synchronized void doneWorking() {
        if (--numThreadsRunning == 0) {
            try {
                //check peptide if unique, i.e., belongs to only one protein.
                int numfound = 0;
                for (String prot : protsAndPeps.keySet()) {
                    for (QuantifiedAminoAcidSequence seq : protsAndPeps.get(prot)) {
                        // A peptide object is counted for each list it appears in, so the same
                        // sequence under two proteins counts twice.
                        if (!seq.isPeptideUnique()) {
                            numfound += 1;
                        }
                    }
                }
                dataHandler.setFilteredForUniqueness(true) ;
                parser.close();

                setChanged();
                notifyObservers(new ProcessingFinishedEvent("Found " + numfound + " non unique peptides"));
            } catch (IOException ex) {
                Logger.getLogger(FastaCheckerThreadPool.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Synchronized in case of colliding threads.
     *
     * @param sequence
     * @param identifier
     */
    synchronized void updatePeptide(String sequence, String identifier) {
        // The lookup cannot be null here, because workers only report windows that are keys of
        // this map.
        for (QuantifiedAminoAcidSequence quantseq : map.get(sequence)) {
            quantseq.addToProteinList(identifier);
        }
    }
}
