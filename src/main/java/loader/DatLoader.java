package loader;

import gui.SecData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Reads a RASC .DAT file as SaveRASC.saveDAT writes it: for each section its name line,
 * then its events in 4 character fields up to -999, until LAST.
 */
public class DatLoader
{
	LineNumberReader r;
	
	public DatLoader( InputStream in )
	{
		r = new LineNumberReader(new InputStreamReader(in));
	}
	
	public void parseDat( SecData sec ) throws ParseException, IOException
	{
		String line = r.readLine();
		// Stops at LAST in any case, or at the end of the file.
		while (line != null && line.trim().compareToIgnoreCase("LAST") != 0)
		{
			SecData.SectionRow section = sec.getRow(line.trim(), true);
			boolean sectionDone = false;
			while (!sectionDone)
			{
				line = r.readLine();
				// A section with no -999 before the end of the file is an error that names it.
				if (line == null)
					throw new ParseException("The file ends inside section " + section.getName() + ".");
				// Fields are fixed at 4 characters, so "   1  -3-999" gives 1, -3 and -999. The
				// rest of a line after -999 is ignored.
				for (int i = 0; i < line.length() && !sectionDone; i += 4)
				{
					String field = line.substring(i, Math.min(i + 4, line.length())).trim();
					if (field.length() == 0)
						continue;
					int event;
					try { event = Integer.parseInt(field); }
					catch (NumberFormatException e)
					{
						throw new ParseException("Line " + r.getLineNumber() + ": \"" + field + "\" is not an event number.");
					}
					// -999 closes the section. Other events get depth 0 here, for the DEP file to
					// fill in.
					if (event == -999)
						sectionDone = true;
					else
						//a negative event shares the depth of the event before it
						section.datData.addWellData(event < 0, Math.abs(event), 0);
				}
			}
			// Each section's events are followed by the empty rows the samples page keeps at its
			// end.
			section.datData.makeEmptyRows();
			line = r.readLine();
		}
		sec.fireTableDataChanged();
	}
}
