/*
 * Writes a plain-text listing of a Document to exactly the file name given. After a title, each
 * section gets its name, its rotary table height and water depth with unit, a column header, and
 * one line per complete data row. Each line shows depth and type, event ID and abundance, and the
 * event's dictionary name. Rows are grouped by depth: each non-buddy row starts a group after a
 * blank line, and buddy rows follow it indented.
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
import java.util.Iterator;

import javax.swing.JOptionPane;

public class SaveLST
{
	public static void saveLST( Document doc, String filename )
	{
		Exception e = null;
		//save .lst
		try 
		{
			FileOutputStream lstOut = new FileOutputStream(filename);
			Writer w = new OutputStreamWriter(lstOut);
			saveLST(doc, w);
			w.close();
			lstOut.close();
		}
		catch (FileNotFoundException ee) { e = ee; }
		catch (IOException ee) { e = ee; }
		catch (Exception ee) { e = ee; }
		
		if (e != null)
		{
			final String[] options = { "OK" };
			JOptionPane.showOptionDialog( null, "There was an error saving the LST file:\r\n" + e.getMessage(), "ERROR",
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		}
	}
	
	
	public static void saveLST( Document doc, Writer out ) throws IOException
	{
		out.write("QSCreator List output\r\n\r\n\r\n");
		
		Iterator secIter = doc.sec.iterator();
		while (secIter.hasNext())
		{
			SecData.SectionRow section = (SecData.SectionRow)secIter.next();
			
			out.write( section.getName() + "\r\n" );
			out.write( "Rotary table height: " + section.getHeightRotTabl() + " " + section.getUnit() + "\r\n" );
			out.write( "Water depth: " + section.getWaterDepth() + " " + section.getUnit() + "\r\n\r\n" );
			
			out.write("Depth(m)/type   Event#/Freq.      Event (fossil) name          \r\n");
			out.write("---------------------------------------------------------------\r\n");
			
			
			Iterator dataIter = section.datData.iterator();
			while (dataIter.hasNext())
			{
				DatData.DataRow data = (DatData.DataRow)dataIter.next();
				
				if (data.isIncomplete())
					continue;
					
				String depth;
				// A buddy row gets nine spaces in place of the eight-character depth and its
				// slash, so its type lines up under the group's first type; depth 12.5 shows as "
				// 12.5/" followed by the type padded to seven.
				if (data.getBuddy())
					depth = "         " + fillSpaceRight(DatData.Type.getShort(data.getType()), 7);
				else
				{
					out.write("\r\n");
					depth = fillSpaceLeft("" + data.getDepth(), 8) + "/" + fillSpaceRight(DatData.Type.getShort(data.getType()), 7);
				}
				out.write(depth);
				
				String abund = "";
				// A zero abundance is left blank rather than printed as 0.0.
				if (data.getAbundanceFloat() != 0)
					abund = "" + data.getAbundanceFloat();
				String event = fillSpaceLeft("" + data.getID(), 6) + "/" + fillSpaceRight(abund, 11);
				out.write(event);
				
				String name;
				DictionaryData.DicRow dicRow = doc.dic.getRowByID(data.getID());
				// An event ID absent from the dictionary is listed with a fixed text in place of a
				// name.
				if (dicRow == null)
					name = "NOT IN DICTIONARY";
				else
					name = dicRow.getName();
				
				out.write( name + "\r\n" );
			}
			out.write("\r\n\r\n\r\n");
		}
	}
	
	public static String fillSpaceLeft( String s, int width )
	{
		String ret = s;
		while (ret.length() < width)
			ret = " " + ret;
		return ret;
	}
	
	/**
	 * Pads on the right with spaces up to width and returns a longer string unchanged.
	 */
	public static String fillSpaceRight( String s, int width )
	{
		String ret = s;
		while (ret.length() < width)
			ret = ret + " ";
		return ret;
	}
}
