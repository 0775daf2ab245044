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
			JOptionPane.showOptionDialog( null, new StringBuffer("There was an error saving the LST file:\r\n").append(e.getMessage()).toString(), "ERROR",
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
			
			out.write( new StringBuffer(String.valueOf(section.getName())).append("\r\n").toString() );
			out.write( new StringBuffer("Rotary table height: ").append(section.getHeightRotTabl()).append(" ").append(section.getUnit()).append("\r\n").toString() );
			out.write( new StringBuffer("Water depth: ").append(section.getWaterDepth()).append(" ").append(section.getUnit()).append("\r\n\r\n").toString() );
			
			out.write("Depth(m)/type   Event#/Freq.      Event (fossil) name          \r\n");
			out.write("---------------------------------------------------------------\r\n");
			
			
			Iterator dataIter = section.datData.iterator();
			while (dataIter.hasNext())
			{
				DatData.DataRow data = (DatData.DataRow)dataIter.next();
				
				if (data.isIncomplete())
					continue;
					
				String depth;
				if (data.getBuddy())
					depth = new StringBuffer("         ").append( fillSpaceRight(DatData.Type.getShort(data.getType()), 7)).toString();
				else
				{
					out.write("\r\n");
					depth = new StringBuffer(String.valueOf(fillSpaceLeft(new StringBuffer().append(data.getDepth()).toString(), 8))).append("/").append( fillSpaceRight(DatData.Type.getShort(data.getType()), 7)).toString();
				}
				out.write(depth);
				
				String abund = "";
				if (data.getAbundanceFloat() != 0)
					abund = new StringBuffer().append(data.getAbundanceFloat()).toString();
				String event = new StringBuffer(String.valueOf(fillSpaceLeft(new StringBuffer().append(data.getID()).toString(), 6))).append("/").append( fillSpaceRight(abund, 11)).toString();
				out.write(event);
				
				String name;
				DictionaryData.DicRow dicRow = doc.dic.getRowByID(data.getID());
				if (dicRow == null)
					name = "NOT IN DICTIONARY";
				else
					name = dicRow.getName();
				
				out.write( new StringBuffer(String.valueOf(name)).append("\r\n").toString() );
			}
			out.write("\r\n\r\n\r\n");
		}
	}
	
	public static String fillSpaceLeft( String s, int width )
	{
		String ret = s;
		while (ret.length() < width)
			ret = new StringBuffer(" ").append(ret).toString();
		return ret;
	}
	
	public static String fillSpaceRight( String s, int width )
	{
		String ret = s;
		while (ret.length() < width)
			ret = new StringBuffer(String.valueOf(ret)).append(" ").toString();
		return ret;
	}
}
