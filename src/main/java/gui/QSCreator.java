/*
 * Main Swing window of an editor: a card layout first shows an HTML intro screen and, after
 * Continue, a split view of data, dictionary and section pages that all share one Document. Every
 * menu item is a QSCAction whose click comes back into actionPerformed(QSCAction), which picks the
 * open, save, toggle or help step by comparing the action object. Opening clears the document,
 * fills it through a loader, refreshes the pages and shows the path in the title, while saving
 * hands the document to a writer under a path with a forced extension. All file dialogs share the
 * last directory used, and a DictionaryCounter thread is started once the window is visible.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import loader.LoaderQSC;
import loader.LoaderRASC;
import loader.SaveCONOP;
import loader.SaveLST;
import loader.SaveQSC;
import loader.SaveRASC;

public class QSCreator extends JFrame {
	JToolBar toolBar;
	JPanel mainView;
	JEditorPane htmlView;
	CardLayout mainViewLayout;
	JPanel pages;
	DatPage pageDat;
	DictionaryPage pageDic;
	SecPage pageSec; 
	ProjPage pageProj;
	/**
	 * Wired in the constructor to the data and dictionary spreadsheets and the dictionary data;
	 * the Data menu toggles it on and off.
	 */
	CrossReferencer crossRef = new CrossReferencer();
	Document doc;
	File fileChooserPath = null; // last directory used by a file chooser

	QSCAction openAction = new QSCAction(this, this, "Open QSCreator...", null, "Open a QSCreator datafile.");
	QSCAction saveAction = new QSCAction(this, this, "Save QSCreator...", null, "Save to datafiles readable by QSCreator.");
	QSCAction openRASCAction = new QSCAction(this, this, "Open RASC...", null, "Load from datafiles.");
	QSCAction saveRASCAction = new QSCAction(this, this, "Save RASC...", null, "Save to datafiles readable by RASC.");
	QSCAction saveCONOPAction = new QSCAction(this, this, "Save CONOP...", null, "Save to datafiles readable by CONOP.");
	QSCAction saveLSTAction = new QSCAction(this, this, "Save List...", null, "Save to a human-readable summary file.");
	QSCAction exitAction = new QSCAction(this, this, "Exit", null, "Quit.");
	QSCAction crossRefAction = new QSCAction(this, this, "Enable Cross Referencing", null, "");
	QSCAction showHelpfileAction = new QSCAction(this, this, "Show help file", null, "");
	QSCAction ATUpdated = new QSCAction(this, this, "", null, ""); // hack to allow DatPage to tell me the AT was updated
	
	public QSCreator() {
		// The document must exist before the pages, since each page is built around it and the
		// frame is passed in.
		doc = new Document(this);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("QSCreator");
		
		mainViewLayout = new CardLayout();
		mainView = new JPanel(mainViewLayout);
		
		// The card names "htmlView" and "pages" are the keys every later show() call uses to
		// switch the main view.
		mainView.add(getIntroScreen(), "htmlView");

		pages = new JPanel();
		pageDat  = new DatPage(doc);
		pageDic = new DictionaryPage(doc);
		pageSec = new SecPage(doc);
		pageProj = new ProjPage(doc);
		
		// The cross-referencer reads both spreadsheets and the dictionary, and the data page keeps
		// a reference back to it.
		crossRef.datSheet = pageDat.spread;
		pageDat.crossRef = crossRef;
		crossRef.dicSheet = pageDic.spread;
		crossRef.dicData = doc.dic;
		
		doc.setDatPage(pageDat);
		
		// Data page on the left, dictionary above sections on the right.
		JSplitPane rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pageDic, pageSec);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pageDat, rightSplit);
		
		
		mainView.add(splitPane, "pages");
		mainViewLayout.show(mainView, "htmlView");
		add(mainView);
		addMenu();
		
		// pack() lays out the children before setSize fixes the window at 1000 by 700.
		pack();
		setSize(1000, 700);
		// The divider sits 30 pixels past the data table, so a table 500 wide puts it at 530.
		splitPane.setDividerLocation(pageDat.getTableWidth() + 30);
		rightSplit.setDividerLocation(400);
		
		setVisible(true);
		
		// Started only after the window is shown, so it runs alongside the event thread on the
		// same document.
		DictionaryCounter counter = new DictionaryCounter(doc);
		counter.start();
	}
	
	/**
	 * Builds a panel with the intro HTML and a Continue button both above and below it, and either
	 * button switches to the "pages" card. If the page cannot be loaded, the stack trace is
	 * printed and the pane stays empty.
	 */
	public JPanel getIntroScreen() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel closePanel = new JPanel(new BorderLayout());
		JButton close = new JButton("Continue");
		closePanel.add(close, BorderLayout.EAST);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				mainViewLayout.show(mainView, "pages");
			}
		});
		
		htmlView = new JEditorPane();
		htmlView.setEditable(false);
		htmlView.setContentType("text/html");
		try {
			htmlView.setPage(getURL("introscreen.html"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		panel.add(new JScrollPane(htmlView), BorderLayout.CENTER);
		panel.add(closePanel, BorderLayout.NORTH);
		
		closePanel = new JPanel(new BorderLayout());
		close = new JButton("Continue");
		closePanel.add(close, BorderLayout.EAST);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				mainViewLayout.show(mainView, "pages");
			}
		});
		panel.add(closePanel, BorderLayout.SOUTH);
		
		return panel;
	}
	
	private void addMenu() {
		JMenuBar menuBar = new JMenuBar();
		
		JMenu file = new JMenu("File");
		menuBar.add(file);
		
		file.add(openAction);
		file.add(openRASCAction);
		file.addSeparator();
		file.add(saveAction);
		file.add(saveRASCAction);
		file.add(saveCONOPAction);
		file.add(saveLSTAction);
		file.addSeparator();
		file.add(exitAction);
		
		JMenu opt = new JMenu("Data");
		menuBar.add(opt);
		opt.add(crossRefAction);
		
		JMenu help = new JMenu("Help");
		menuBar.add(help);
		help.add(showHelpfileAction);
		
		setJMenuBar(menuBar);
	}
	
	/**
	 * Called by QSCAction.doAction; any exception thrown here is caught and printed there.
	 * ATUpdated has no menu entry, and the data page fires it to have its abundance type
	 * refreshed.
	 */
	public void actionPerformed(QSCAction e) throws Exception {
		if (e == openRASCAction) {
			openRASC();
		} else if (e == openAction) {
			openQSC();
		} else if (e == saveAction) {
			save();
		} else if (e == saveRASCAction) {
			saveRASC();
		} else if (e == saveCONOPAction) {
			saveCONOP();
		} else if (e == saveLSTAction) {
			saveLST();
		} else if (e == exitAction) {
			// Ends the process with status 1 and asks nothing before quitting.
			System.exit(1);
		} else if (e == ATUpdated) {
			if (pageDat != null) pageDat.updatedAbundanceType();
		} else if (e == crossRefAction) {
			// The state is flipped first and the label then set from it, so the menu always offers
			// the opposite of the current state.
			crossRef.setEnabled(!crossRef.isEnabled());
			if (crossRef.isEnabled()) {
				crossRefAction.setText("Disable Cross Referencing");
			} else {
				crossRefAction.setText("Enable Cross Referencing");
			}
		} else if (e == showHelpfileAction) {
			HTMLViewerDialog viewer = new HTMLViewerDialog("QSCreator help", "QSCreator_help.txt", 800, 400, "text/plain");
			viewer.setVisible(true);
		}
	}
	
	/**
	 * Cancelling leaves the document untouched but still records the chooser's directory. On
	 * approval the old data is cleared before the loader fills the document, and the pages card is
	 * shown even if Continue was never pressed.
	 */
	public void openQSC() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter eff = new ExtensionFileFilter();
		eff.setDescription("QSCreator files (*.qsc)");
		eff.addExtension("qsc", false);
		chooser.setFileFilter(eff);
		if (fileChooserPath != null) chooser.setCurrentDirectory(fileChooserPath);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			doc.clear();
			mainViewLayout.show(mainView, "pages");
			LoaderQSC.load(doc, chooser.getSelectedFile().getAbsolutePath());
			resetViews();
			setLoadedFile(chooser.getSelectedFile().getAbsolutePath());
		}
		fileChooserPath = chooser.getCurrentDirectory();
	}
	
	/**
	 * Same steps as openQSC, but the file is read by the RASC loader with a .dat filter.
	 */
	public void openRASC() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter eff = new ExtensionFileFilter();
		eff.setDescription("DAT files (*.dat)");
		eff.addExtension("dat", false);
		chooser.setFileFilter(eff);
		if (fileChooserPath != null) chooser.setCurrentDirectory(fileChooserPath);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			doc.clear();
			mainViewLayout.show(mainView, "pages");
			LoaderRASC.load(doc, chooser.getSelectedFile().getAbsolutePath());
			resetViews();
			setLoadedFile(chooser.getSelectedFile().getAbsolutePath());
		}
		fileChooserPath = chooser.getCurrentDirectory();
	}
	
	/**
	 * The file is written with .qsc appended when missing, but the title shows the path as chosen,
	 * without that extension.
	 */
	public void save() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter eff = new ExtensionFileFilter();
		eff.setDescription("QSCreator datafiles (*.qsc)");
		eff.addExtension("qsc", false);
		chooser.setFileFilter(eff);
		if (fileChooserPath != null) chooser.setCurrentDirectory(fileChooserPath);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			SaveQSC.saveQSC(doc, appendExtension(chooser.getSelectedFile().getAbsolutePath(), "qsc"));
			setLoadedFile(chooser.getSelectedFile().getAbsolutePath());
		}
		fileChooserPath = chooser.getCurrentDirectory();
	}
	
	public void saveRASC() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter eff = new ExtensionFileFilter();
		eff.setDescription("DAT files (*.dat)");
		eff.addExtension("dat", false);
		chooser.setFileFilter(eff);
		if (fileChooserPath != null) chooser.setCurrentDirectory(fileChooserPath);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// appendExtension compares without regard to case, so "run.dat" is kept as it is,
			// while "run" becomes "run.DAT".
			SaveRASC.saveRASC(doc, appendExtension(chooser.getSelectedFile().getAbsolutePath(), "DAT"));
			setLoadedFile(chooser.getSelectedFile().getAbsolutePath());
		}
		fileChooserPath = chooser.getCurrentDirectory();
	}
	
	/**
	 * Unlike save and saveRASC, this leaves the window title unchanged.
	 */
	public void saveCONOP() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter eff = new ExtensionFileFilter();
		eff.setDescription("DAT files (*.dat)");
		eff.addExtension("dat", false);
		chooser.setFileFilter(eff);
		if (fileChooserPath != null) chooser.setCurrentDirectory(fileChooserPath);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			SaveCONOP.saveCONOP(doc, appendExtension(chooser.getSelectedFile().getAbsolutePath(), "DAT"));
		}
		fileChooserPath = chooser.getCurrentDirectory();
	}
	
	/**
	 * Writes a summary file with .lst appended when missing, and the title is left unchanged.
	 */
	public void saveLST() throws Exception {
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter eff = new ExtensionFileFilter();
		eff.setDescription("List files (*.lst)");
		eff.addExtension("lst", false);
		chooser.setFileFilter(eff);
		if (fileChooserPath != null) chooser.setCurrentDirectory(fileChooserPath);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			SaveLST.saveLST(doc, appendExtension(chooser.getSelectedFile().getAbsolutePath(), "lst"));
		}
		fileChooserPath = chooser.getCurrentDirectory();
	}
	
	/**
	 * Refreshes all four pages after a load, including the project page, which is not placed in
	 * the split view.
	 */
	public void resetViews() {
		pageDat.updateUI();
		pageDic.updateUI();
		pageSec.updateUI();
		pageProj.updateUI();
	}
	
	public void setLoadedFile(String path) {
		setTitle("QSCreator - " + path);
	}
	
	//---------------------------------- static stuff ----------------------------------
	
	static class QSCAction extends AbstractAction {
		/**
		 * The frame whose actionPerformed(QSCAction) receives every click.
		 */
		QSCreator qsc;
		Object lock;
		final QSCreator owner;
		
		/**
		 * getImageIcon always returns null, so the action has no icon, and the description becomes
		 * its tooltip.
		 */
		public QSCAction(QSCreator creator, QSCreator qsc, String text, String iconFile, String description) {
			super(text, getImageIcon(iconFile));
			owner = creator;
			lock = null;
			this.qsc = qsc;
			putValue(SHORT_DESCRIPTION, description);
		}
		
		/**
		 * The accelerator uses the platform's menu shortcut modifier, for example Ctrl on most
		 * systems.
		 */
		public QSCAction(QSCreator creator, QSCreator qsc, String text, String iconFile, String description, char accelerator) {
			this(creator, qsc, text, iconFile, description);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		
		public void useThread(Object lockObject) {
			this.lock = lockObject;
		}
		
		public void actionPerformed(ActionEvent e) {
			doAction();
		}
		
		/**
		 * Exceptions from the dispatch are printed rather than rethrown, so a failed load or save
		 * leaves the window running.
		 */
		public void doAction() {
			try {
				qsc.actionPerformed(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Changing NAME relabels every menu item bound to this action.
		 */
		public void setText(String t) {
			putValue(NAME, t);
		}
	}
	
	/**
	 * Inside a jar the name is looked up as a classpath resource from the root, otherwise as a
	 * file relative to the working directory. It returns null when conversion to a URL fails.
	 */
	public static URL getURL(String filename) {
		//Try to find it in a jar first
		if (isJarred() == true) {
			return QSCreator.class.getResource("/" + filename);
		} else {
			// otherwise resolve it relative to the working directory
			try {
				File f = new File(filename);
				return f.toURI().toURL();
			} catch (Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * The result depends only on whether introscreen.html can be found as a classpath resource,
	 * not on how the class was actually packaged.
	 */
	public static boolean isJarred() {
		URL url = QSCreator.class.getResource("/introscreen.html");
		if (url == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public static String appendExtension(String path, String ext) {
		// The last ext.length()+1 characters are compared case-insensitively with "." plus ext.
		// For "data.qsc" and "qsc" the offset is 8-3-1=4 and ".qsc" matches, so the path is
		// returned unchanged. For "a.b" the offset is -1, the match fails, and "a.b.qsc" is
		// returned.
		if (path.regionMatches(true, path.length()-ext.length()-1, "." + ext, 0, ext.length()+1)) {
			return path;
		} else {
			return path + "." + ext;
		}
	}
	
	// icons are not used
	public static Icon getImageIcon(String s) {
		return null;
	}
	
	public static void main(String[] args) {
		try {
			// A failure to set the native look and feel is ignored and Swing's default is kept.
			String nativeLF = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(nativeLF);
		} catch (Exception e) {}
		new QSCreator();
	}
}
