/*
 * Worker that keeps taking assignments from the pool until it gets null. For each one it slides a
 * window of the assignment's length along the FASTA sequence and reports every window found among
 * the peptide sequences back to the pool. It then tells the pool it has finished.
 */
package nl.uu.chem.bioinformatics.statquant.fastachecker;

import java.util.HashMap;

import nl.uu.chem.bioinformatics.statquant.model.FastaCheckerThreadOperation;
import nl.uu.chem.bioinformatics.statquant.model.FastaSequence;

public class FastaCheckerThread extends Thread {

    private final FastaCheckerThreadPool pool;
    /**
     * This is the worker's own copy of the peptide key set; only containsKey is used, and the
     * values are all null.
     */
    private HashMap<String, Void> map;
    private int number;

    public FastaCheckerThread(FastaCheckerThreadPool pool, HashMap<String, Void> map, int number) {
        super("FastaCheckerThread_" + number);
        this.pool = pool;
        this.map = map;
        this.number = number;
    }

    @Override
    public void run() {
        FastaCheckerThreadOperation assignment;
        while ((assignment = pool.getNewAssignment()) != null) {
            FastaSequence fastaseq = assignment.getSeq();
            String seq = fastaseq.getSequence();
            // There are sequence length minus window length plus one windows. For example, a
            // 10-residue sequence with length 4 gives positions 0 to 6, and a sequence shorter
            // than the length gives none.
            for (int position = 0; position <= seq.length() - assignment.getLength(); position++) {
                String subsequence = seq.substring(position, position + assignment.getLength());
                if (map.containsKey(subsequence)) {
                    pool.updatePeptide(subsequence, fastaseq.getIdentifier());
                }
            }
            yield();
        }
        pool.doneWorking();
    }
}
