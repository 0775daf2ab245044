/*
 * Exports a Document as the four fixed-format text files read by RASC: DAT, DEP, DIC and INP, each
 * named by swapping the extension of the given path. saveRASC writes them in that order, each
 * through its own stream and writer. The save methods walk the document's sections or dictionary
 * and write CRLF-ended lines, closing DAT, DEP and DIC with a LAST line. fillSpace and formatFloat
 * right-align values into fixed-width columns. Most RASC limits only raise warning dialogs, but
 * the unique event and marker horizon lists are cut to 20.
 */
package loader;

import gui.DatData;
import gui.DictionaryData;
import gui.Document;
import gui.SecData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;

public class SaveRASC {

	/**
	 * Each file has its own try block, and e is reset between blocks, so a failure in one file
	 * shows its own dialog and the later files are still attempted. The writers use the platform
	 * default charset.
	 */
	public static void saveRASC (Document doc, String filename) {
		Exception e = null;
		try {
			FileOutputStream datOut = new FileOutputStream (LoaderRASC.changeExtension(filename, "DAT"));
			Writer w = new OutputStreamWriter (datOut);
			saveDAT(doc, w);
			// Closing the writer before the stream flushes its buffered characters into the file.
			w.close();
			datOut.close();
		} catch (FileNotFoundException ex) {
			e=ex;
		} catch (IOException ex) {
			e=ex;
		} catch (Exception ex) {
			e=ex;
		}
		if (e!=null) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"There was an error saving the DAT file:\r\n"+e.getMessage(), 
				"ERROR", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
		e = null;
		try {
			FileOutputStream depOut = new FileOutputStream (LoaderRASC.changeExtension(filename, "DEP"));
			Writer w = new OutputStreamWriter (depOut);
			saveDEP(doc, w);
			w.close();
			depOut.close();
		} catch (FileNotFoundException ex) {
			e=ex;
		} catch (IOException ex) {
			e=ex;
		} catch (Exception ex) {
			e=ex;
		}
		if (e!=null) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"There was an error saving the DEP file:\r\n"+e.getMessage(), 
				"ERROR", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
		e = null;
		try {
			FileOutputStream dicOut = new FileOutputStream (LoaderRASC.changeExtension(filename, "DIC"));
			Writer w = new OutputStreamWriter (dicOut);
			saveDIC(doc, w);
			w.close();
			dicOut.close();
		} catch (FileNotFoundException ex) {
			e=ex;
		} catch (IOException ex) {
			e=ex;
		} catch (Exception ex) {
			e=ex;
		}
		if (e!=null) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"There was an error saving the DIC file:\r\n"+e.getMessage(), 
				"ERROR", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
		e = null;
		try {
			FileOutputStream inpOut = new FileOutputStream (LoaderRASC.changeExtension(filename, "INP"));
			Writer w = new OutputStreamWriter (inpOut);
			saveINP(doc, w);
			w.close();
			inpOut.close();
		} catch (FileNotFoundException ex) {
			e=ex;
		} catch (IOException ex) {
			e=ex;
		} catch (Exception ex) {
			e=ex;
		}
		if (e!=null) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"There was an error saving the INP file:\r\n"+e.getMessage(), 
				"ERROR", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
	}


	/**
	 * Writes the section name, then event IDs four characters wide and twenty per line, then -999.
	 * Incomplete rows are skipped without being counted. A buddy row other than the first written
	 * event gets a leading minus, e.g. ID 7 becomes "  -7".
	 */
	public static void saveDAT (Document doc, Writer out) throws IOException {
		// for each section
		Iterator secIter = doc.sec.iterator();
		while (secIter.hasNext()) {
			SecData.SectionRow section = (SecData.SectionRow)secIter.next();
			out.write (section.getName());
			Iterator dataIter = section.datData.iterator();
			int i = 0;
			while (dataIter.hasNext()) {
				DatData.DataRow data = (DatData.DataRow)dataIter.next();
				if (data.isIncomplete()) continue;

				String event = "";
				if (data.getBuddy()) {
					if (i!=0) event = "-";
				}
				event += data.getID();
				if (i % 20 == 0) out.write ("\r\n");
				out.write (fillSpace(event, 4));
				i++;
			}
			// When the count is a multiple of twenty, including zero, the last line is full or
			// absent, so -999 starts a new line; otherwise it follows the last event on the same
			// line.
			if (i % 20 == 0) out.write ("\r\n");
			out.write ("-999");
			out.write ("\r\n");
		}
		out.write ("LAST\r\n");
	}

	/**
	 * Lists each section's depths nine per line, with a comma after every value except the ninth
	 * on a line. A buddy row after the first is skipped like an incomplete one. A negative depth
	 * makes formatFloat throw, which aborts the DEP file in saveRASC.
	 */
	public static void saveDEP (Document doc, Writer out) throws IOException, Exception {
		out.write ("DECIMAL DEPTH FILE\r\n");
		// for each section
		Iterator secIter = doc.sec.iterator();
		int i;
		int numLevels = 0;
		while (secIter.hasNext()) {
			numLevels = 0;
			SecData.SectionRow section = (SecData.SectionRow)secIter.next();
			out.write (section.getName()+"\r\n");
			// The unit is followed directly by getWaterDepth in five characters and
			// getHeightRotTabl in seven, both with one decimal.
			out.write (section.getUnit() + formatFloat(section.getWaterDepth(), 5, 1, true) + formatFloat(section.getHeightRotTabl(), 7, 1, true) + "\r\n");
			out.write ("AUTHOR none\r\n");
			Iterator dataIter = section.datData.iterator();
			boolean wroteSomething = false;
			for (i = 0;dataIter.hasNext();) {
				DatData.DataRow data = (DatData.DataRow)dataIter.next();
				if (data.isIncomplete() ||
					(data.getBuddy() && i!=0) ) continue;

				out.write (formatFloat(data.getDepth(), 7, 2, true));
				i++;
				wroteSomething = true;
				numLevels++;
				if (i % 9 == 0 && i!=0) out.write("\r\n");
				else {out.write (",");}
			}
			// A section with no written depth still gets one zero placeholder line; i stays 0 in
			// that case, so the check below adds no second line break.
			if (!wroteSomething) out.write ("0000.00,\r\n");
			if (i%9!=0) out.write ("\r\n");
			if (numLevels>150) {
				String[] options = {"OK"};
				javax.swing.JOptionPane.showOptionDialog (null, 
					"There are "+numLevels+" depth levels in "+section.getName()+". RASC's max is 150. All are saved, but RASC might crash.", 
					"Too many levels.", 
					javax.swing.JOptionPane.DEFAULT_OPTION, 
					javax.swing.JOptionPane.QUESTION_MESSAGE, 
					null, 
					options, 
					options[0]		
				);
			}
		}
		out.write ("LAST\r\n");
	}

	public static void saveDIC (Document doc, Writer out) throws IOException {
		Iterator dicIter = doc.dic.iterator();
		while (dicIter.hasNext()) {
			DictionaryData.DicRow row = (DictionaryData.DicRow)dicIter.next();
			// Names are cut to 40 characters and padded to 41, so every ID starts in column 42,
			// e.g. "ABC" followed by 38 spaces and then the ID.
			if (row.getID()!=DictionaryData.NULL && row.getName().length()>=1) {
				String name = row.getName();
				if (name.length()>40) name = name.substring (0,40);
				while (name.length()<41) name+=" ";
				out.write (name + row.getID() + "\r\n");
			}
		}
		out.write ("LAST\r\n");
	}

	/**
	 * Writes a header line of six two-character fields, then the unique event IDs and the marker
	 * horizon IDs on one line each. With more than 99 sections, only the count written here is
	 * capped at 99.
	 */
	public static void saveINP (Document doc, Writer out) throws IOException {
		int numWells = doc.sec.getRowCount();
		if (numWells>99) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"There are "+numWells+" wells. RASC's max is 99. All will be saved, but RASC may crash.", 
				"Too many Wells", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
			numWells = 99;
		}

		out.write(fillSpace(numWells+"",2)+fillSpace(doc.wellCutoff+"",2)+fillSpace(doc.indicator1+"",2)+fillSpace(doc.indicator2+"",2)+fillSpace(doc.indicator3+"",2)+fillSpace(doc.pairCutoff+"",2)+"\r\n");

		String ue = "";
		String mh = "";
		int numUE = 0;
		int numMH = 0;
		Iterator dicIter = doc.dic.iterator();
		while (dicIter.hasNext()) {
			DictionaryData.DicRow row = (DictionaryData.DicRow)dicIter.next();
			// The counts keep rising past 20 so the dialogs below can report the full number,
			// while only the first 20 IDs, four characters each, go into the line.
			if (row.getUE()) {
				if (numUE < 20) ue += fillSpace(row.getID()+"", 4);
				numUE++;
			}
			if (row.getMH()) {
				if (numMH < 20) mh += fillSpace(row.getID()+"", 4);
				numMH++;
			}
		}
		out.write (ue+"\r\n");
		out.write (mh+"\r\n");
		if (numUE>20) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"You have selected "+numUE+" unique events. RASC's max is 20. Only the first 20 were saved.", 
				"Too many Unique Events", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
		if (numMH>20) {
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"You have selected "+numMH+" marker horizons. RASC's max is 20. Only the first 20 were saved.", 
				"Too many Marker Horizons", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
	}

	/**
	 * Pads on the left only; a string already at or over width is returned unchanged, e.g. ("123",
	 * 2) stays "123".
	 */
	public static String fillSpace (String s, int width) {
		String ret = s;
		while (ret.length()<width) {
			ret = " "+ret;
		}
		return ret;
	}

	/**
	 * Rejects negative values. The loop moves digits from the fraction to the integer part until
	 * the rounded value fits: width 7 with 2 decimals allows 4 integer digits, and 12345.6 exceeds
	 * 9999.995, so it is printed with 1 decimal as "12345.6".
	 */
	public static String formatFloat (float f, int width, int fracDigits, boolean fillSpaces) throws Exception {
		if (f<0)
			throw new Exception ("\""+f+"\" where only positive numbers are allowed.");

		int intDigits = width-fracDigits-1;
		while (f>=Math.pow(10, intDigits)-0.5/Math.pow(10, fracDigits) && fracDigits>0) { // room for what rounds up to the next power of ten
			intDigits++;
			fracDigits--;
		}
		

		NumberFormat nf = NumberFormat.getInstance(Locale.US); // RASC reads '.' decimals
		nf.setMaximumFractionDigits(fracDigits);
		nf.setMinimumFractionDigits(fracDigits);
		nf.setGroupingUsed(false);
		nf.setMaximumIntegerDigits(intDigits);
		String s = nf.format(f);
		if (fillSpaces) s = fillSpace (s, width);
		return s;
	}

}
