/*
 * Reads a set of files that share one base name and differ only in their three-letter extension,
 * and fills a Document from them. The DIC file gives dictionary names and event IDs. The INP file
 * gives cutoff and indicator settings plus UE and MH flags on dictionary entries. The DAT and DEP
 * files are handed to DatLoader and DepLoader to fill the sections. load reads the four files in
 * that order, shows a dialog for each one that fails, and goes on to the next; parseDepLine splits
 * fixed-width lines of depths into a DatData and tells its caller, by its return value, whether to
 * keep reading.
 */
package loader;

import gui.DatData;
import gui.DictionaryData;
import gui.Document;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.swing.JOptionPane;

public class LoaderRASC
{
	public static void load(Document doc, String filename)
	{
		// Each of the four steps resets e and catches everything, so a missing or broken file only
		// skips that file's data and the later files still load.
		Exception e = null;
		try
		{
			FileInputStream fis = new FileInputStream(changeExtension(filename, "DIC"));
			loadDIC(doc.dic, new LineNumberReader(new InputStreamReader(fis)) );
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			e.printStackTrace();
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error loading the DIC file:\r\n" + e.getMessage() + "\r\nNOTE THAT ALL THE FILES MUST HAVE THE SAME NAME AS THE .DAT FILE AND ONLY DIFFER BY 3 LETTER EXTENSION.", "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
		
		e = null;
		try
		{
			// INP is read after DIC, so the UE and MH flags it sets by event ID go into the
			// dictionary that DIC has just filled.
			FileInputStream fis = new FileInputStream(changeExtension(filename, "INP"));
			loadINP(doc, new LineNumberReader(new InputStreamReader(fis)) );
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			e.printStackTrace();
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error loading the INP file:\r\n" + e.getMessage() + "\r\nNOTE THAT ALL THE FILES MUST HAVE THE SAME NAME AS THE .DAT FILE AND ONLY DIFFER BY 3 LETTER EXTENSION.", "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
		
		e = null;
		try
		{
			FileInputStream fis = new FileInputStream(changeExtension(filename, "DAT"));
			DatLoader dl = new DatLoader(fis);
			dl.parseDat(doc.sec);
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (ParseException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			e.printStackTrace();
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error loading the DAT file:\r\n" + e.getMessage(), "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
		
		e = null;
		try
		{
			FileInputStream fis = new FileInputStream(changeExtension(filename, "DEP"));
			DepLoader dl = new DepLoader(fis);
			dl.parseDep(doc.sec);
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (ParseException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			e.printStackTrace();
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error loading the DEP file:\r\n" + e.getMessage() + "\r\nNOTE THAT ALL THE FILES MUST HAVE THE SAME NAME AS THE .DAT FILE AND ONLY DIFFER BY 3 LETTER EXTENSION.", "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
	}
	
	
	/**
	 * Replaces the last three characters, whatever they are, with ext, so "core.dat" becomes
	 * "core.DIC"; a name shorter than three characters throws StringIndexOutOfBoundsException.
	 */
	public static String changeExtension( String filename, String ext )
	{
		return filename.substring(0, filename.length()-3) + ext;
	}
	
	
	/**
	 * Each line is a name, optionally followed by a space and an integer ID, and rows are stored
	 * at indexes 0, 1, 2 in line order. Reading stops at end of input, at a line reading LAST in
	 * any case, or silently at an IOException, keeping the rows set so far.
	 */
	public static void loadDIC( DictionaryData data, LineNumberReader r )
	{
		int lineNum = 0;
		try
		{
			String line = r.readLine();
			while (line != null)
			{
				line = line.trim();
				if (line.compareToIgnoreCase("LAST") == 0)
					return;
				int id = -1;
				int cutPoint = line.lastIndexOf(' ');
				if (cutPoint > 0)
				{
					String sid = line.substring(cutPoint+1);
					try { id = Integer.parseInt(sid); }
					catch (NumberFormatException e)
					{
						id = -1;
						cutPoint = line.length();
					}
				}
				else
					cutPoint = line.length();
					
				// With no usable ID, the line's 1-based position is used: "Foo bar" read as the
				// fourth line (lineNum 3) gets ID 4, while "Foo bar 12" gets name "Foo bar" and ID
				// 12.
				if (id == -1)
					id = lineNum + 1;
					
				String name = line.substring(0, cutPoint).trim();
				data.set(lineNum++, name, id);
				line = r.readLine();
			}
		}
		catch (IOException e)
		{
			return;
		}
	}
	
	/**
	 * The header line holds five two-character fields at columns 2 to 11, and the second and third
	 * lines list UE and MH event IDs in four-character fields. A header shorter than 12 characters
	 * leaves every setting and flag untouched.
	 */
	public static void loadINP( Document doc, LineNumberReader r )
	{
		String header = "";
		String ue = "";
		String mh = "";
		try
		{
			header = r.readLine();
			try { ue = r.readLine(); }
			catch (IOException e)
			{
			}
			try { mh = r.readLine(); }
			catch (IOException e)
			{
			}
		} 
		catch (IOException e)
		{
			return;
		}
		if (header.length() < 12)
			return;
		
		// Each field falls back to its default when it is blank or not a number: wellCutoff 6, the
		// three indicators 1, pairCutoff 3. The header "  10 1 1 1 4" gives 10, 1, 1, 1 and 4.
		try { doc.wellCutoff = Integer.parseInt(header.substring(2,4).trim()); }
		catch (NumberFormatException e) { doc.wellCutoff = 6; }
		
		try { doc.indicator1 = Integer.parseInt(header.substring(4,6).trim()); }
		catch (NumberFormatException e) { doc.indicator1 = 1; }
		
		try { doc.indicator2 = Integer.parseInt(header.substring(6,8).trim()); }
		catch (NumberFormatException e) { doc.indicator2 = 1; }
		
		try { doc.indicator3 = Integer.parseInt(header.substring(8,10).trim()); }
		catch (NumberFormatException e) { doc.indicator3 = 1; }
		
		try { doc.pairCutoff = Integer.parseInt(header.substring(10,12).trim()); }
		catch (NumberFormatException e) { doc.pairCutoff = 3; }
		
		// The loop covers only whole four-character fields, so a trailing piece shorter than four
		// is ignored, and blank or non-numeric fields are skipped; "   5  12" flags IDs 5 and 12.
		for (int i = 0; ue.length() >= i*4 + 4; i++)
		{
			String sub = ue.substring(i*4, i*4+4);
			try { doc.dic.setUE(Integer.parseInt(sub.trim()), true); }
			catch (NumberFormatException e)
			{
			}
		}
		for (int i = 0; mh.length() >= i*4 + 4; i++)
		{
			String sub = mh.substring(i*4, i*4+4);
			try { doc.dic.setMH(Integer.parseInt(sub.trim()), true); }
			catch (NumberFormatException e)
			{
			}
		}
	}
	
	
	//special values for parseDepLine and friends
	public static int TITLE_LINE = 0;
	/**
	 * Sentinel returns of parseDepLine: TITLE_LINE when the first field of a line is not a number,
	 * FINISHED_LINE when a later field fails or the line is shorter than a full line.
	 */
	public static int FINISHED_LINE = -99999;
	
	//parseDepLine( line of text, whether the numbers are decimals,
	//  first data index, data )
	public static int parseDepLine( String line, boolean decimalFile, int index, DatData data )
	{
		// Fields are 6 characters wide in integer files and 7 in decimal files, where a comma may
		// follow each field, so "0012.50,0034.00" yields 12.5 and 34.0. The returned index is the
		// slot for the next line's first value, so lines can be fed in sequence.
		final int charsPerNum = decimalFile ? 7 : 6;
		String numS;
		float num;
		
		for (int i = 0; i < line.length(); )
		{
			//takes all the text and extracts 6 (or 7) characters at a time
			if (i + charsPerNum > line.length())
			{
				// The last field may be shorter and takes the rest of the line; Float.parseFloat
				// ignores the spaces around it.
				numS = line.substring(i);
			}
			else
			{
				numS = line.substring(i, i + charsPerNum);
			}
			//if it can't parse the number the line is either busted or done
			try { num = Float.parseFloat(numS); }
			catch (NumberFormatException e)
			{
				if (i == 0)
					return TITLE_LINE;
				else
					return FINISHED_LINE;
			}
			//a 0 depth makes its row 'from above', so it drops out of the count;
			// a 0 depth with no event for it ("0000.00," of an empty section) adds no row
			data.modifyWellData(num == 0 ? index : index++, num, true);
			i += charsPerNum;
			
			if (decimalFile && i < line.length())
			{
				//if it's a file of decimals and it sees a comma, it skips that
				// character.
				if (line.charAt(i) == ',')
					i++;
			}
		}
		
		//a line shorter than a full line is the last one, so it
		// returns FINISHED_LINE
		if (decimalFile && line.length() < 71)
			return FINISHED_LINE;
		else if (!decimalFile && line.length() < 78)
			return FINISHED_LINE;
		
		// A full line is 13 six-character fields (78 characters) or nine seven-character fields
		// with eight commas (71 characters); anything shorter ends the data, so an index is
		// returned only after a full line.
		return index;
	}
}
