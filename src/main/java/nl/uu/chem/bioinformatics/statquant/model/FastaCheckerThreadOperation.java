/*
 * Pairs a FastaSequence with a window length and returns both unchanged; toString combines them
 * into one readable text.
 */
package nl.uu.chem.bioinformatics.statquant.model;

public class FastaCheckerThreadOperation
{
    private FastaSequence seq;
    private int length;

    public FastaCheckerThreadOperation(FastaSequence seq, int length)
    {
        this.seq = seq;
        this.length = length;
    }

    public int getLength()
    {
        return length;
    }

    public FastaSequence getSeq()
    {
        return seq;
    }

    public String toString()
    {
        return "Check sequence " + seq + " with window " + length;
    }

}
