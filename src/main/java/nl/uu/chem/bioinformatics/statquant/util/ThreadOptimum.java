package nl.uu.chem.bioinformatics.statquant.util;

/**
 * Tells how many worker threads to start.
 */
public class ThreadOptimum {

    /**
     * One worker per processor of the machine.
     */
    public static int measure() throws InterruptedException {
        // Never less than one, since the JVM always reports at least one processor.
        return Runtime.getRuntime().availableProcessors();
    }
}
