/*
 * Loads a QSCreator XML file into an existing document. Dictionary entries overwrite dictionary
 * rows in order from the top. Each section element becomes a new well, and its event elements are
 * added to that well as sample rows. load opens the file, prints any failure, and shows the
 * failure in a dialog instead of throwing it. read does the parsing and throws on any problem.
 * Once every section has been read, the sample view is set again so that it shows the last well's
 * data.
 */
package loader;

import gui.DatData;
import gui.DictionaryData;
import gui.Document;
import gui.SecData;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoaderQSC {

	public static void load (Document dataDoc, String filename) {
		// Any failure from opening, parsing or reading is kept here, so the dialog below is shown
		// once, after the try.
		Exception e = null;
		try {
			FileInputStream in = new FileInputStream (filename);
			read(dataDoc, in);
			in.close();
		} catch (Exception ex) {
			e=ex;
		}
		if (e!=null) {
			e.printStackTrace();
			String[] options = {"OK"};
			javax.swing.JOptionPane.showOptionDialog (null, 
				"There was an error loading the QSC file:\r\n"+e.getMessage(), 
				"ERROR", 
				javax.swing.JOptionPane.DEFAULT_OPTION, 
				javax.swing.JOptionPane.QUESTION_MESSAGE, 
				null, 
				options, 
				options[0]		
			);
		}
	}

	// reads the XML that SaveQSC writes
	public static void read (Document dataDoc, InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // SaveQSC writes no DOCTYPE: no DTDs or external entities are read
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		// Well-formed XML with another root element is refused here, before any row of the
		// document has been changed.
		if (!root.getTagName().equals("qscreator"))
			throw new Exception("This is not a QSCreator file.");

		NodeList entries = root.getElementsByTagName("entry");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element)entries.item(i);
			// Entry i overwrites dictionary row i, so rows past the last entry keep what they
			// already held.
			DictionaryData.DicRow row = (DictionaryData.DicRow)dataDoc.dic.getRow(i);
			row.setID(Integer.parseInt(entry.getAttribute("id")));
			row.setName(entry.getAttribute("name"));
			row.setNickname(entry.getAttribute("nickname"));
			// Boolean.valueOf gives true only for "true", ignoring case; a missing attribute reads
			// as "" and so gives false.
			row.setUE(Boolean.valueOf(entry.getAttribute("UE")).booleanValue());
			row.setMH(Boolean.valueOf(entry.getAttribute("MH")).booleanValue());
			row.setMFG(entry.getAttribute("microfossilgroup"));
			row.setOpt1(entry.getAttribute("optional1"));
			row.setOpt2(entry.getAttribute("optional2"));
		}
		dataDoc.dic.fireTableDataChanged();

		NodeList sections = root.getElementsByTagName("section");
		for (int i = 0; i < sections.getLength(); i++) {
			Element sectionE = (Element)sections.item(i);
			SecData.SectionRow section = dataDoc.sec.createNewWell(false);
			section.setName(sectionE.getAttribute("name"));
			String nickname = sectionE.getAttribute("nickname");
			section.setNickname(nickname.length() == 0 ? null : nickname); // SaveQSC writes a missing nickname as ""
			section.setUnit(sectionE.getAttribute("unit"));
			section.setWaterDepth(Float.parseFloat(sectionE.getAttribute("waterdepth")));
			section.setHeightRotTabl(Float.parseFloat(sectionE.getAttribute("rottablheight")));
			// charAt(0) needs a non-empty abundancetype attribute; an empty one throws, and load
			// then reports it in the dialog.
			section.setAT(sectionE.getAttribute("abundancetype").charAt(0));

			NodeList events = sectionE.getElementsByTagName("event");
			for (int j = 0; j < events.getLength(); j++) {
				Element event = (Element)events.item(j);
				DatData.DataRow data = new DatData.DataRow();
				data.setID(Integer.parseInt(event.getAttribute("id")));
				data.setDepth(Float.parseFloat(event.getAttribute("depth")));
				// Float.parseFloat does not depend on the default locale, so a file reads the same
				// under any locale.
				data.setAbundanceFloat(Float.parseFloat(event.getAttribute("abundance")));
				data.setType(event.getAttribute("sampletype"));
				section.datData.addRow(data);
			}
			section.datData.makeEmptyRows();
		}
		// shows the last section again, now with its name and abundance type
		dataDoc.sec.setDatPage(dataDoc.sec.datPage);
	}
}
