package nl.uu.chem.bioinformatics.statquant.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.uu.chem.bioinformatics.statquant.model.FastaSequence;

/**
 * Reads FASTA records one at a time, in file order, through a read-only file handle; one parser
 * keeps position and state between calls, so records come out sequentially.
 */
public class FastaParser {
	/**
	 * Group 1 is the id, up to the first space, bar or dot; group 2 is everything after the first
	 * space. A title line without a space does not match and is skipped.
	 */
	private Pattern titlePattern = Pattern.compile(">([^| .]*)[^ ]* (.*)");
	private RandomAccessFile fastareader;
	private String filename;
	private String lineBuffer;

	private boolean waitingForSequence = true;
	private boolean uppercase = true;
	private long filelength;
	
	public FastaParser(File fastafile) throws FileNotFoundException
	{
		fastareader = new RandomAccessFile(fastafile,"r");
		filelength = fastafile.length();
		filename = fastafile.getAbsolutePath();
	}
	
	public void close() throws IOException {
		if (fastareader != null)
			fastareader.close();
	}

	/**
	 * Reads the sequence at the current position. After calling this function, the
	 * next call will return the next sequence in the file. The id, description and
	 * sequence are separated by the first encountered spaces.
	 * 
	 * @return FastaSequence
	 * @throws NullPointerException
	 *             Is thrown if no fastareader is set.
	 * @throws IOException
	 */
	public FastaSequence getSequence() throws IOException {
            return getSequence(null);
	}

	/**
	 * Reads the sequence at the current position. After calling this function, the
	 * next call will return the next sequence in the file. The id, description and
	 * sequence are separated by the first encountered spaces.
	 * 
	 * @param readMaxLines
	 *             maximum number of non-header lines to skip while looking for a
	 *             title line, or null for no limit
	 * @return FastaSequence
	 * @throws NullPointerException
	 *             Is thrown if no fastareader is set.
	 * @throws IOException
	 */
	public FastaSequence getSequence(Integer readMaxLines) throws IOException {
		StringBuilder sequence = new StringBuilder();
		String description = "";
		String id = "NOID";
                int linecount = 0;

		if (fastareader == null) {
			throw new NullPointerException("The fastareader is not set.");
		}

		FastaSequence fastasequence = null;
		String line;
		
		// A title line that ended the previous record is held in lineBuffer and must be consumed
		// first, or that record's header would be lost.
		if (lineBuffer==null){
			line = fastareader.readLine();
		}else{
			// title line kept back by the previous call
			line = lineBuffer;
			lineBuffer = null;
		}
		
		while (line != null) {

			if (waitingForSequence) {
				if (line.startsWith(">")) {
					Matcher titlematcher = titlePattern.matcher(line);
					if (titlematcher.matches()) {
						id = titlematcher.group(1);
						description = titlematcher.group(2);
						waitingForSequence = false;
                                        }
				} else if ((readMaxLines!=null)&&(++linecount>readMaxLines)){
                                        break;
				}
			} else {
				if (line.startsWith(">")) {
					fastasequence = new FastaSequence(uppercase ? sequence.toString().toUpperCase(): sequence.toString(), id, description);
					waitingForSequence = true;
					// The next record's title has already been read, so it is kept for the next
					// call instead of being reread.
					lineBuffer = line;
					break;
				} else {
					// Sequence lines lose their surrounding whitespace and inner spaces, so "AC GT
					// " becomes "ACGT".
					sequence.append(line.trim().replaceAll(" ",""));
				}
			}

			line = fastareader.readLine();
		}

		// deals with last sequence
		if ((id != null) && (sequence.toString().length() != 0)) {
			fastasequence = new FastaSequence(uppercase ? sequence.toString().toUpperCase(): sequence.toString(), id, description);
		}

		return fastasequence;
	}
	
	public String getTitlePattern() {
		return this.titlePattern.toString();
	}
	
	public void setTitlePattern(String titleParserRegex) {
		// The ">" prefix is added here, so the given regex must not include it, and it must still
		// supply groups 1 and 2.
		this.titlePattern = Pattern.compile(">"+titleParserRegex);
	}

	public String toString()
	{
		String fileinfo = "(No file open)";

		if (fastareader != null) {
			fileinfo = "(" + filename + ")";
		}
		return "FastaParser " + fileinfo;
	}
	
	public boolean isUppercase() {
		return uppercase;
	}
	
	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}
	
	public long getFilePointer() throws IOException{
		return fastareader.getFilePointer();
	}

	public int getFileProgress() throws IOException{
		// Percentage of the file read so far, e.g. pointer 512 of 2048 bytes gives 25; an empty
		// file is read at once.
		return filelength == 0 ? 100 : (int)(fastareader.getFilePointer()*100/filelength);
	}
	


}
