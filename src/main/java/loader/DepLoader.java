package loader;

import gui.SecData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Reads a RASC .DEP file as SaveRASC.saveDEP writes it into the sections that the .DAT file made:
 * for each section its name, its unit, water depth and rotary table height, an author line
 * and its depth lines, until LAST.
 */
public class DepLoader
{
	LineNumberReader r;
	
	public DepLoader( InputStream in )
	{
		r = new LineNumberReader(new InputStreamReader(in));
	}
	
	public void parseDep( SecData sec ) throws ParseException, IOException
	{
		String line = r.readLine();
		// The first line is a header. DECIMAL anywhere in it, in any case, marks decimal depths.
		boolean decimalFile = line != null && line.toUpperCase().indexOf("DECIMAL") >= 0;
		line = r.readLine();
		while (line != null && line.trim().compareToIgnoreCase("LAST") != 0)
		{
			// Sections must already exist from the DAT file. A name not found gives null and an
			// error.
			SecData.SectionRow section = sec.getRow(line, false);
			if (section == null)
				throw new ParseException("Line " + r.getLineNumber() + ": section " + line.trim() + " is not in the DAT file.");
			
			line = r.readLine();
			try
			{
				// Fixed columns: unit at 0, water depth at 1–5, rotary table height at 6–12. "m
				// 50.0   25.5" gives m, 50.0 and 25.5. A missing, short or non-numeric line ends
				// as a ParseException.
				section.setUnit(line.substring(0, 1));
				section.setWaterDepth(Float.parseFloat(line.substring(1, 6).trim()));
				section.setHeightRotTabl(Float.parseFloat(line.substring(6, 13).trim()));
			}
			catch (RuntimeException e)
			{
				throw new ParseException("Line " + r.getLineNumber() + ": no unit, water depth and rotary table height.");
			}
			r.readLine(); //AUTHOR line
			
			// index carries from one depth line to the next and restarts at 0 for each section.
			int index = 0;
			line = r.readLine();
			while (line != null)
			{
				index = LoaderRASC.parseDepLine(line, decimalFile, index, section.datData);
				if (index == LoaderRASC.TITLE_LINE)
					break; //this line already names the next section
				line = r.readLine();
				// On FINISHED_LINE the following line has already been read, so the outer loop
				// takes it as the next section name.
				if (index == LoaderRASC.FINISHED_LINE)
					break;
			}
		}
		sec.fireTableDataChanged();
	}
}
