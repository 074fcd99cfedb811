package nl.uu.chem.bioinformatics.statquant.util;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The file handle that the MSQuant parsers read their exports with.
 */
public class RandomAccessFile extends java.io.RandomAccessFile {

    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
