/*
 * Starts a peptide check against a FASTA file in the background and relays the pool's events to a
 * single observer. check returns as soon as the pool's own thread starts. update then forwards
 * each event, often from worker threads, to the observer given to setObserver, so that observer
 * must be set before check is called.
 */
package nl.uu.chem.bioinformatics.statquant.fastachecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import nl.uu.chem.bioinformatics.statquant.ProtsAndPepsDataHandler;

public class FastaChecker implements Observer {

    private Observer observer;

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void check(ProtsAndPepsDataHandler dataHandler, File fastafile, String regex) throws FileNotFoundException, IOException {
        final FastaCheckerThreadPool checker = new FastaCheckerThreadPool(dataHandler, fastafile, regex);
        checker.addObserver(this);
        new Thread(checker).start();

    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        observer.update(o, arg);
    }
}
