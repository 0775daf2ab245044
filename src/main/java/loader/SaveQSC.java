/*
 * Saves a Document as one XML file. setupDoc builds a DOM tree with a qscreator root holding a
 * dictionary element and a sections element. fillDic and fillSections turn the dictionary rows,
 * and the section rows with their data rows, into elements with string attributes. writeDoc then
 * serializes the tree to the opened stream. saveQSC runs these steps in order and turns any
 * exception into a modal error dialog instead of passing it on.
 */
package loader;

import gui.DatData;
import gui.DictionaryData;
import gui.Document;
import gui.SecData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class SaveQSC {

	/**
	 * The target file is opened before the tree is built, so an unwritable path fails before any
	 * other work; the caller gets no return value or exception, only the dialog on failure.
	 */
	public static void saveQSC (Document dataDoc, String filename) {

		Exception e = null;
		try {
			FileOutputStream datOut = new FileOutputStream (filename);
			org.w3c.dom.Document doc = setupDoc(dataDoc);
			writeDoc (doc, datOut);
			datOut.close();
		} catch (FileNotFoundException ex) {
			e=ex;
		} catch (IOException ex) {
			e=ex;
		} catch (TransformerException ex) {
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
	 * Returns null when no DocumentBuilder can be configured; otherwise the dictionary element is
	 * appended before the sections element, which fixes their order in the output.
	 */
	protected static org.w3c.dom.Document setupDoc (Document dataDoc) throws IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			return null;
		}
		org.w3c.dom.Document doc = builder.newDocument();
		Element root = doc.createElement("qscreator");
		doc.appendChild(root);

		Element dicE = doc.createElement("dictionary");
		fillDic(dicE, dataDoc.dic);
		root.appendChild(dicE);

		Element secE = doc.createElement("sections");
		fillSections(secE, dataDoc.sec);
		root.appendChild(secE);

		return doc;
	}

	/**
	 * Uses the same filter as the RASC dictionary writer: rows whose ID equals DictionaryData.NULL
	 * or whose name is empty are left out. Numeric fields become attributes through string
	 * concatenation, e.g. ID 12 gives id="12".
	 */
	public static void fillDic (Element e, DictionaryData dic) {
		Iterator dicIter = dic.iterator();
		while (dicIter.hasNext()) {
			DictionaryData.DicRow row = (DictionaryData.DicRow)dicIter.next();
			if (row.getID()!=DictionaryData.NULL && row.getName().length()>=1) {
				Element entry = e.getOwnerDocument().createElement("entry");
				entry.setAttribute("id", ""+row.getID());
				entry.setAttribute("name", row.getName());
				entry.setAttribute("nickname", row.getNickname());
				entry.setAttribute("UE", ""+row.getUE());
				entry.setAttribute("MH", ""+row.getMH());
				entry.setAttribute("microfossilgroup", row.getMFG());
				entry.setAttribute("optional1", row.getOpt1());
				entry.setAttribute("optional2", row.getOpt2());
				e.appendChild(entry);
			}
		}
	}

	public static void fillSections (Element e, SecData sec) {
		Iterator secIter = sec.iterator();
		while (secIter.hasNext()) {
			SecData.SectionRow section = (SecData.SectionRow)secIter.next();
			Element sectionE = e.getOwnerDocument().createElement("section");
			sectionE.setAttribute("nickname", section.getNickname());
			sectionE.setAttribute("name", section.getName());
			sectionE.setAttribute("unit", section.getUnit());
			sectionE.setAttribute("waterdepth", section.getWaterDepth()+"");
			sectionE.setAttribute("rottablheight", section.getHeightRotTabl()+"");
			sectionE.setAttribute("abundancetype", section.getAT().toString());
			e.appendChild(sectionE);
			// Every data row of the section becomes an event child; incomplete rows are not
			// skipped here, unlike in saveDAT and saveDEP.
			Iterator dataIter = section.datData.iterator();
			while (dataIter.hasNext()) {
				DatData.DataRow data = (DatData.DataRow)dataIter.next();
				Element event = e.getOwnerDocument().createElement("event");
				event.setAttribute("id", ""+data.getID());
				event.setAttribute("depth", ""+data.getDepth());
				event.setAttribute("abundance", ""+data.getAbundanceFloat());
				event.setAttribute("sampletype",data.getType());
				sectionE.appendChild(event);
			}
		}
	}

	/**
	 * A Transformer created without a stylesheet copies the DOM unchanged into the stream; the
	 * stream is left open for the caller to close.
	 */
	protected static void writeDoc (org.w3c.dom.Document doc, OutputStream out) throws javax.xml.transform.TransformerConfigurationException, javax.xml.transform.TransformerException {

		Source source = new DOMSource(doc);

		Result result = new StreamResult(out);

		Transformer xformer = TransformerFactory.newInstance().newTransformer();

		xformer.transform(source, result);
	}
}
