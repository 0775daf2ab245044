/*
 * Writes a Document as three CONOP input files that share the base name: DAT with one line per
 * kept event occurrence, SCT with one line per section, and EVT with the names of the events used.
 * saveDAT runs first and builds the IDMap that renumbers event IDs from 1 in order of first
 * appearance. saveEVT writes only the IDs in that map, under their new numbers, so the two files
 * agree. Each file is written in its own try block and a failure is shown in a dialog, but if the
 * DAT step fails no EVT file is written.
 */
package loader;

import gui.DatData;
import gui.DictionaryCounter;
import gui.DictionaryData;
import gui.Document;
import gui.SecData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

//.DAT
//data line:
// $eventid -3 $section $depth $level 3 1 1

//.SCT
//data line:
// $secnum '$nickname' $secnum '$name' 1


public class SaveCONOP
{
	/**
	 * Hands out consecutive IDs, starting at 1, to each distinct data ID in the order mapID first
	 * sees them: mapID(40), mapID(7), mapID(40) return 1, 2, 1. isMapped checks without assigning.
	 */
	public static class IDMap
	{
		Map idMap = new Hashtable();
		int idCounter = 1;
		
		public IDMap()
		{
		}
		
		public int mapID( int dataID )
		{
			Integer key = new Integer(dataID);
			if (idMap.containsKey( key ))
			{
				return ((Integer)idMap.get( key )).intValue();
			}
			else
			{
				idMap.put( key, new Integer(idCounter++) );
				return idCounter-1;
			}
		}
		public boolean isMapped( int dataID )
		{
			return idMap.containsKey(new Integer(dataID));
		}
	}
	
	public static void saveCONOP( Document doc, String filename )
	{
		IDMap idMap = null;
		
		// Runs before saveDAT, which compares each dictionary row's getCount() against the well
		// cutoff.
		DictionaryCounter.count(doc);
		
		Exception e = null;
		//save .dat
		try 
		{
			FileOutputStream datOut = new FileOutputStream(LoaderRASC.changeExtension(filename, "DAT"));
			Writer w = new OutputStreamWriter(datOut);
			idMap = saveDAT(doc, w);
			w.close();
			datOut.close();
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (IOException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error saving the DAT file:\r\n" + e.getMessage(), "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
		
		e = null;
		//save .sct
		try
		{
			FileOutputStream sctOut = new FileOutputStream(LoaderRASC.changeExtension(filename, "SCT"));
			Writer w = new OutputStreamWriter(sctOut);
			saveSCT(doc, w);
			w.close();
			sctOut.close();
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (IOException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error saving the SCT file:\r\n" + e.getMessage(), "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
		
		e = null;
		//save .evt
		try
		{
			// idMap stays null when saveDAT threw, and then the EVT step is skipped without a
			// dialog.
			if (idMap != null)
			{
				FileOutputStream evtOut = new FileOutputStream(LoaderRASC.changeExtension(filename, "EVT"));
				Writer w = new OutputStreamWriter(evtOut);
				saveEVT(doc, w, idMap);
				w.close();
				evtOut.close();
			}
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (IOException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error saving the EVT file:\r\n" + e.getMessage(), "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
	}
	
	
	public static class DATRecord implements Comparable
	{
		public int id;
		public int origID;
		public int section;
		public float depth;
		public int level;
		
		public String toString()
		{
			// Depth is written with at most one fraction digit, so ID 2 in section 1 at depth
			// -12.34 with level 5 gives "2 -3 1 -12.3 5 3 1 1".
			return id + " -3 " + section + " " + formatFloat(depth, 1) + " " + level + " 3 1 1";
		}
		
		/**
		 * Orders by event ID, then section, then ascending depth; an argument of another type
		 * compares as equal.
		 */
		public int compareTo( Object arg )
		{
			if (!(arg instanceof DATRecord))
				return 0;
			DATRecord other = (DATRecord)arg;
			
			if (this.id != other.id)
				return this.id - other.id;
			if (this.section != other.section)
				return this.section - other.section;
			float ret = this.depth - other.depth;
			if (ret < 0)
				return -1;
			if (ret > 0)
				return 1;
			return 0;
		}
	}
	
	
	/**
	 * Sections are numbered from 1 in iteration order. For each one it keeps complete rows whose
	 * event has a dictionary row with a count at or above doc.wellCutoff or a UE flag, then maps
	 * their IDs, sets the depth sign and assigns levels. The kept records of all sections are then
	 * sorted together and written one per CRLF-terminated line, and the returned IDMap holds
	 * exactly the IDs written.
	 */
	public static IDMap saveDAT( Document doc, Writer out ) throws IOException
	{
		Vector saveData = new Vector();
		
		Iterator secIter = doc.sec.iterator();
		int secCount = 1;
		IDMap idMap = new IDMap();
		while (secIter.hasNext())
		{
			SecData.SectionRow section = (SecData.SectionRow)secIter.next();
			
			Iterator dataIter = section.datData.iterator();
			
			int levelCount = 1;
			float lastDepth = 0;
			int mul = -1;
			boolean reverseLevels = true;
			
			DATRecord first = null;
			DATRecord second = null;
			
			Vector redoneData = new Vector(section.datData.getRowCount());
			
			while (dataIter.hasNext())
			{
				DatData.DataRow data = (DatData.DataRow)dataIter.next();
				
				if (data.isIncomplete())
					continue;
				
				DATRecord rec = new DATRecord();
				rec.id = data.getID();
				rec.section = secCount;
				
				// A buddy row takes the depth of the last non-buddy row before it, even one
				// dropped by the cutoff; a buddy at the top of a section gets 0.
				if (data.getBuddy())
				{
					rec.depth = lastDepth;
				}
				else
				{
					lastDepth = data.getDepth();
					rec.depth = lastDepth;
				}
				
				//look up the dictionary data and check for cutoff
				DictionaryData.DicRow dicRow = doc.dic.getRowByID(rec.id);
				
				if (dicRow != null &&
				(dicRow.getCount() >= doc.wellCutoff || dicRow.getUE()) )
				{
					redoneData.add(rec);
				
					// second is the first kept record at a depth different from first's, so
					// repeated depths at the top do not decide the sign.
					if (first == null)
						first = rec;
					else if (second == null && first.depth != lastDepth)
						second = rec;
				}
			}
			
			//depths are negated unless they decrease down the section
			if (first != null && second != null)
			{
				// With depths 100 then 120, mul stays -1 and they are written as -100 and -120;
				// with 120 then 100, mul is 1. A section with fewer than two distinct kept depths
				// keeps -1.
				if (second.depth > first.depth)
					mul = -1;
				else
					mul = 1;
			}
			// reverseLevels is always true here, so levels count down: three kept records get 3,
			// 2, 1 in row order.
			if (!reverseLevels)
				levelCount = 1;
			else
				levelCount = redoneData.size();
			
			Iterator redoneDataIter = redoneData.iterator();
			while (redoneDataIter.hasNext())
			{
				DATRecord rec = (DATRecord)redoneDataIter.next();
				// IDs are mapped section by section in row order, so the new numbering follows
				// where events first appear.
				rec.id = idMap.mapID(rec.id);
				rec.depth = mul * rec.depth;
				if (!reverseLevels)
					rec.level = levelCount++;
				else
					rec.level = levelCount--;
				saveData.add(rec);
			}
			
			secCount++;
		}
		Collections.sort(saveData);
		Iterator iter = saveData.iterator();
		while (iter.hasNext())
		{
			DATRecord rec = (DATRecord)iter.next();
			out.write(rec + "\r\n");
		}
		return idMap;
	}
	
	
	/**
	 * Writes one line per section, numbered from 1: the number right-aligned to two characters,
	 * the quoted nickname (a single space when null), the number again, the quoted name, and 1. A
	 * third section named "Well A" without a nickname gives " 3 ' '  3 'Well A' 1", and lines are
	 * separated by CRLF with none after the last.
	 */
	public static void saveSCT( Document doc, Writer out ) throws IOException
	{
		Iterator secIter = doc.sec.iterator();
		int i = 1;
		while (secIter.hasNext())
		{
			SecData.SectionRow section = (SecData.SectionRow)secIter.next();
			String name = section.getName();
			String nick = section.getNickname();
			if (nick == null)
				nick = " ";
				
			out.write( fillSpace("" + i, 2) + " '" + nick + "' " + fillSpace("" + i, 2) + " '" + name + "' 1" );
			
			if (secIter.hasNext())
				out.write("\r\n");
			
			i++;
		}
	}
	
	
	public static class DicRowComparator implements Comparator
	{
		//this is used for sorting the DicRows by ID (not nickname)
		public int compare( Object arg0, Object arg1 )
		{
			if (!(arg0 instanceof DictionaryData.DicRow) ||
				!(arg1 instanceof DictionaryData.DicRow) )
			{
				return 0;
			}
			DictionaryData.DicRow left = (DictionaryData.DicRow)arg0;
			DictionaryData.DicRow right = (DictionaryData.DicRow)arg1;
			return left.getID() - right.getID();
		}
	}
	
	
	
	/**
	 * Takes each dictionary row whose ID saveDAT mapped and applies setID with the new number to a
	 * DicRow built from it, not to the row from the iterator. It then sorts these by the new ID
	 * and writes one "id 'nick' 'name'" line each.
	 */
	public static void saveEVT( Document doc, Writer out, IDMap idMap ) throws IOException
	{
		Iterator dicIter = doc.dic.iterator();
		//this saves just the records used in this save:
		Vector saveData = new Vector(DictionaryData.NUM_ENTRIES);
		
		while (dicIter.hasNext())
		{
			DictionaryData.DicRow row = (DictionaryData.DicRow)dicIter.next();
			if (idMap.isMapped(row.getID()))
			{
				row = new DictionaryData.DicRow(row);
				row.setID( idMap.mapID(row.getID()) );
				saveData.add(row);
			}
		}
		Collections.sort(saveData, new DicRowComparator());
		dicIter = saveData.iterator();
		while (dicIter.hasNext())
		{
			DictionaryData.DicRow row = (DictionaryData.DicRow)dicIter.next();
			
			//save in the format:
			// $evtid  $shortname  $longname
			
			if (row.getID() == DictionaryData.NULL || row.getName().length() < 1)
				continue;
				
			// Rows with the NULL ID or an empty name were skipped above; names longer than 40
			// characters are cut to 40.
			String name = row.getName();
			if (name.length() > 40)
				name = name.substring(0, 40);
				
			// A blank nickname becomes the ID zero-padded to three digits, so ID 7 gets "007",
			// while the ID column itself is space-padded to "  7".
			String nick = row.getNickname();
			if (nick == null || nick.length() == 0)
				nick = fillZeros("" + row.getID(), 3);
				
			out.write( fillSpace("" + row.getID(), 3) + " '" + nick + "' '" + name + "'\r\n" );
		}
	}
	
	
	/**
	 * Left-pads with spaces up to width and returns a longer string unchanged; fillZeros does the
	 * same with '0'.
	 */
	public static String fillSpace( String s, int width )
	{
		String ret = s;
		while (ret.length() < width)
			ret = " " + ret;
		return ret;
	}
	
	public static String fillZeros( String s, int width )
	{
		String ret = s;
		while (ret.length() < width)
			ret = "0" + ret;
		return ret;
	}
	
	public static String formatFloat( float f, int fracDigits )
	{
		// Gives up to fracDigits fraction digits and drops trailing zeros: -1400.0 gives "-1400",
		// and 12.34 with one digit gives "12.3".
		NumberFormat nf = NumberFormat.getInstance(Locale.US); // CONOP reads '.' decimals
		nf.setMaximumFractionDigits(fracDigits);
		nf.setGroupingUsed(false);  //prevent 1,400 and replace with 1400
		
		return nf.format(f);
	}
}
