/*
 * Holds an annotation controller for one text document at a time. It keeps a history of snapshots,
 * where each snapshot is a sorted vector of paired start/end Annotation objects, and undo/redo
 * move historyIdx between them. A document and its ".annotation" file are loaded together, with a
 * CRC32 checksum check, and saving writes the annotations back plus an optional anonymised copy.
 * Every edit is validated by isPossibleAnnotation, which requires spans to nest and each sign to
 * be a root or a child of the sign enclosing it in the SignTree. addSemiAutomaticAnnotations runs
 * a RegexpAnnotator and the CRF predictors, which setModelname and setMultimodelname must create
 * first, and passes their nominees through annotationAudit. Most methods also update the MainView,
 * so setView must be called before them.
 */
package annotator;

import annotator.label.TextLabel;
import annotator.view.MainView;
import annotator.view.PopCB;

import converter.Annotation2CRF;
import converter.TokenAnnotations;

import crf.NamedEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

import nlputils.HungarianGuesser;
import nlputils.Occurence;

import util.TACRFMultiPrediction;
import util.TACRFprediction;
import util.TAFMeasure;
import util.TAUtil;

/**
 * This class is the controller in the MVC. It contains
 * the program logic and the realization of
 * undo/redo. The application class makes the bridge
 * between the model and view.
 *
 * 1. Tree based sign annotation
 * 2. Multiple language support
 * 3. Undo/Redo
 * 4. Annotation save and load
 *
 */
public class Application implements Serializable {

	private static final long serialVersionUID = 6295896061633141402L;

	private MainView view;

	private TextLabel labels;

	private Configuration config;

	private File file;

	private String extension = ".txt";

	private File annotFile;

	/**
	 * Each entry is a full snapshot of annotations, and the current one is
	 * history.get(historyIdx). An edit first pushes a copy of the current snapshot and then
	 * changes that copy, so the previous entry keeps the pre-edit state for undo.
	 */
	private Vector<Vector<Annotation>> history;

	/**
	 * Index of the current snapshot. It is -1 only inside initHistory, before that method's first
	 * addToHistory call.
	 */
	private int historyIdx;

	/**
	 * Set by edits and cleared by windowSettings and saveDocument. loadDocument(int) saves first
	 * when it is set.
	 */
	private boolean isChangedAnnotations;

	private SignTree signs;

	private Map<String,Comparator<String>> comparatorMap;

	/**
	 * Scratch list of candidate annotations that are not in history. signAllOccurances and
	 * annotationAudit fill it, and getLastNotation hands it to PopCB.
	 */
	private Vector<Annotation> lastAnnotation;

	private boolean isDebug = false;
	
	/**
	 * This set and the three that follow are read in ISO-8859-2 by the constructor and passed to
	 * RegexpAnnotator in addSemiAutomaticAnnotations.
	 */
	private Set<String> varos;

	private Set<String> orszag;

	private Set<String> telepulesMO;

	private Set<String> btkList;

	private Set<String> nameList;

	/**
	 * Holds one entry per sign tag, each initialised to 0.0 by uploadAverageFs.
	 */
	private Map<String, Double> averageFs = new TreeMap<String, Double>();

	/**
	 * When false, spans are widened to token boundaries before they are checked and stored. Every
	 * load resets it from the configuration.
	 */
	private boolean automaticAnnotation = true;

	/**
	 * Passed as isSignAllOccs by the five-argument signSelectedText.
	 */
	private boolean isSignAllOccurances = false;
	
	/**
	 * When false, a checksum mismatch is ignored and the annotation file is loaded anyway.
	 */
	private boolean isCheckSum = true;

	/**
	 * Characters that refineStartPosToTokenBoundary and refineStopPosToTokenBoundary treat as
	 * token boundaries.
	 */
	private static final String TOKEN_SEPARATORS = "- ,.;:_()[]/!?\\\t\n\"'+=\u20ac$&#{}";

	/**
	 * Key into comparatorMap for ordering the root-level signs in getSigns(int).
	 */
	protected static final String ROOT_ID = "###ROOT###";

	/**
	 * Number of documents evaluated so far. When it equals docCNT, evaluateAnnotation prints the
	 * statistics.
	 */
	private int cnt = 0;

	/**
	 * Measures the first-order labels. This field and fm_level2 are created only when test is
	 * true, and evaluateAnnotation needs both.
	 */
	private TAFMeasure fm_level1;

	private TAFMeasure fm_level2;

	private int docCNT = 0;
	
	private HungarianGuesser hungess;

	/**
	 * First-level CRF predictor, created by setModelname and used by addAutomaticAnnotationsByCRF.
	 */
	private TACRFprediction cp1;

	private TACRFprediction cp2;
	
	/**
	 * Second-level predictor, created by setMultimodelname and used in addSOMnotation.
	 */
	private TACRFMultiPrediction cmp;

	/**
	 * Used by saveDocument. A sign tag maps to the replacement for letters, and the tag plus
	 * "_NUM" maps to the replacement for digits. The letter replacement "*" keeps letters
	 * unchanged.
	 */
	private Map<String, Character> replaceMap;

	/**
	 * Prefix joined directly to the file name in evaluateAnnotation, so it must end with a path
	 * separator.
	 */
	private String annotPath = null;

	private String CRFCombination = null;

	private String RBVSCRF = null;

	/**
	 * When true, annotationAudit applies its results through signSelectedTextConsole, which does
	 * not touch the view.
	 */
	private boolean isConsole = false;

	/**
	 * When true, popups are skipped and addSemiAutomaticAnnotations evaluates the result instead
	 * of saving it.
	 */
	private boolean test;

	/**
	 * When true, CRF results are not added as nominees, so crfnominee stays empty in
	 * addSemiAutomaticAnnotations.
	 */
	private boolean appendMode = false;

	
	/**
	 * Constructor
	 * @param labels The application label set.
	 * @param signs The signs in the system.
	 */
	public Application(TextLabel labels, SignTree signs, Map<String,Comparator<String>> comparatorMap, Configuration config,boolean test) {
		// The configuration flags are copied into fields, so setters and later loads can change
		// them without touching config. initHistory leaves one empty snapshot at index 0, which
		// lets getAnnotations work before any document is loaded.
		this.test=test;
		this.config = config;
		this.labels = labels;
		this.signs = signs;
		this.comparatorMap = comparatorMap;
		this.automaticAnnotation = config.isAutomaticAnnotation();
		this.isSignAllOccurances = config.isSignAllOccurances();
		this.isCheckSum = config.isCheckSum();
		this.isChangedAnnotations = false;
		this.lastAnnotation = new Vector<Annotation>();
		this.hungess = new HungarianGuesser(true,config.getSuffices());		
		this.varos = TAUtil.readFileToSet(config.getVaros(), "ISO-8859-2");
		this.orszag = TAUtil.readFileToSet(config.getOrszag(), "ISO-8859-2");
		this.telepulesMO = TAUtil.readFileToSet(config.getTelepulesMO(), "ISO-8859-2");
		this.btkList = TAUtil.readFileToSet(config.getBtkList(), "ISO-8859-2");
		this.nameList = TAUtil.readFileToSet(config.getNamesList(), "ISO-8859-2");
		initHistory();
		uploadAverageFs();
	        // The measures exist only in test mode, and evaluateAnnotation is reached only when
	        // test is true.
	        if(test){
	
		  this.fm_level1=new TAFMeasure(false);
		  this.fm_level2=new TAFMeasure(true);
		}
	}
	

	private void uploadAverageFs() {
		// Gives every sign tag in the tree a starting value of 0.0.
		for(Sign si: signs.values()){
			averageFs.put(si.getTag(), 0.0);
		}
	}

	/**
	 * Undo function
	 */
	public void doUndo(){
		// Undo needs a snapshot before the current one, so historyIdx must be at least 1.
		if(isPossibleUndo()) {
			doHistoryChange(-1);
		}
	}

	public boolean isPossibleUndo(){
		return (1 <= historyIdx) && (historyIdx < history.size());
	}

	/**
	 * Redo function
	 */
	public void doRedo(){
		if(isPossibleRedo()) {
			doHistoryChange(1);
		}
	}

	/**
	 * Redo needs a newer snapshot after historyIdx, which addToHistory removes whenever a new edit
	 * follows an undo.
	 */
	public boolean isPossibleRedo(){
		return (0 <= historyIdx) && (historyIdx < history.size()-1);
	}

	/**
	 * Rebuilds the pairs from start annotations only. Each sign is looked up again by tag, and
	 * addAnnotation creates fresh begin/end objects linked to each other. Editing the copy
	 * therefore never changes the source snapshot. A null input gives an empty vector.
	 */
	public Vector<Annotation> copyAnnotation(Vector<Annotation> annotations) {
		Vector<Annotation> aCopy = new Vector<Annotation>();
		for(int i=0; (annotations != null) && (i<annotations.size()); ++i) {
			if(annotations.get(i).isStart()) {

				addAnnotation(aCopy, signs.get(annotations.get(i).getSign().getTag()),
						annotations.get(i).getPosition(), annotations.get(i).getPairAnnotation().getPosition());
			}
		}
		// addAnnotation appends begin and end next to each other, so sorting restores Annotation's
		// natural order, which getLowestSignByPos and isPossibleAnnotation rely on.
		Collections.sort(aCopy);
		return aCopy;
	}

	/**
	 * Moves the index by offset and repaints the highlights for the snapshot now current. Callers
	 * check the bounds first. A BadLocationException ends the program.
	 */
	private void doHistoryChange(int offset){
		try {
			this.historyIdx += offset;
			getView().getMainPane().showHighLight(history.get(historyIdx));
			getView().updateUndoRedo();

			if(isDebug) {
				System.out.println("Sorted Annotations: ");
				System.out.println("====================");
				for(int i=0; i<history.get(historyIdx).size(); ++i) {
					System.out.println(history.get(historyIdx).get(i));
				}
				System.out.println("--------------------");
			}
		} catch (BadLocationException ex) {
			JOptionPane
					.showMessageDialog(getView(), ex.getMessage(),
							"Highlight error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/**
	 * Advances historyIdx and stores a copy there. If that slot already exists, it is overwritten
	 * and every later snapshot is dropped, which discards the redo chain. Example: size 3 and
	 * index 0 give index 1, the copy stored at 1, and slot 2 removed. With index 2, the copy is
	 * appended as a fourth entry.
	 */
	private void addToHistory(Vector<Annotation> annotations) {
		if(annotations!=null){
			++historyIdx;
			Vector<Annotation> aCopy = copyAnnotation(annotations);
			if((aCopy != null)&&(historyIdx < history.size())) {
				history.set(historyIdx, aCopy);
				while(historyIdx + 1 < history.size()){
					history.removeElementAt(historyIdx + 1);
				}
			}else{
				history.add(aCopy);
			}
		}
	}

	/**
	 * Starts from index -1 so that the single addToHistory call lands on index 0. A freshly loaded
	 * document therefore has no undo step.
	 */
	protected void initHistory(){
		this.history = new Vector<Vector<Annotation>>();
		this.historyIdx = -1;
		addToHistory(new Vector<Annotation>());
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public boolean isChangedAnnotations() {
		return isChangedAnnotations;
	}

	public void setChangedAnnotations(boolean isChangedAnnotations) {
		this.isChangedAnnotations = isChangedAnnotations;
	}

	public MainView getView() {
		return view;
	}

	synchronized protected void setView(MainView view) {
		this.view = view;
	}

	/**
	 * Scans the current snapshot and keeps the last start whose span contains pos, with both ends
	 * inclusive. It stops at the first start beyond pos. Example: with A[0,20] and B[5,10], pos 7
	 * matches A and then B and returns B's sign, while pos 15 returns A's sign. When no span
	 * contains pos, it returns null.
	 */
	private Sign getLowestSignByPos(int pos) {
		Sign parent = null;

		for(int i=0; i< history.get(historyIdx).size(); ++i){
			if (	history.get(historyIdx).get(i).isStart()
					&&	history.get(historyIdx).get(i).getPosition() <= pos
					&&	pos <= history.get(historyIdx).get(i).getPairAnnotation().getPosition()
			){
				parent = history.get(historyIdx).get(i).getSign();

			}
			if((history.get(historyIdx).get(i).isStart()) && (pos < history.get(historyIdx).get(i).getPosition())){
				break;
			}
		}
		return parent;
	}
        
	public SignTree getSigns(){
            
            return this.signs;
            
        }
	/**
	 * Returns the signs for current position.
	 * @param pos int Current position
	 * @return SignTree
	 */
	public SignTree getSigns(int pos) {
		// Offers the children of the innermost sign at pos, or the roots when there is none. The
		// tree is ordered by the comparator keyed by the parent's tag or ROOT_ID. Any exception
		// yields an empty tree.
		try{
			Sign parent = getLowestSignByPos(pos);
			Set<Sign> currentSigns = (parent != null) ? signs.getChildren(parent) : signs.getRoots();
			String parentTag = (parent != null) ? parent.getTag() : ROOT_ID;
			return createTree(currentSigns,parentTag);
		}catch(Exception e){
			e.printStackTrace();
			return new SignTree();
		}
	}

	private SignTree createTree(Set<Sign> signs,String parentTag) throws Exception{

		// When no comparator is registered for parentTag, the tree uses SignTree's default
		// ordering.
		Comparator<String> comparator = getComparatorMap().get(parentTag);
		SignTree tree = (comparator != null)
		                		? new SignTree(comparator)
		                		: new SignTree();
		if(signs!=null){
			for (Sign sign : signs) {
				tree.addSignWithoutParent(sign);
			}
		}
		return tree;
	}

	private Map<String,Comparator<String>> getComparatorMap() {
		return this.comparatorMap;
	}

	/**
	 * Returns the annotations.
	 * @return Vector<Annotation>
	 */
	public Vector<Annotation> getAnnotations(){
		return history.get(historyIdx);
	}

	/**
	 * Enables the previous and next buttons.
	 */
	synchronized public File[] enableStepButtons(){
		// Lists the siblings of the current file, sorted by name, and finds the current one. It
		// then looks for the nearest non-directory files before and after it whose names end with
		// the extension. Each side's button is enabled with that file's name as tooltip, or
		// disabled when there is none. It returns {previous, next}, and both are null when no file
		// is set.
		File[] prevNextFiles = new File[2];
		if(file != null) {
			File[] files = (file.getParentFile()).listFiles();
			Arrays.sort(files, new FileNameComparator());
			// If the current file is not found, the search starts from index 0.
			int fileIdx = 0;
			for(int i=0; i<files.length; ++i) {
				if(file.getName().equals(files[i].getName())){
					fileIdx = i;
					break;
				}
			}
			for(int i= fileIdx - 1; i>=0; --i) {
				if((!files[i].isDirectory())&&(files[i].getName().endsWith(getExtension()))){
					prevNextFiles[0] = files[i];
					getView().getMainMenuBar().getLeftButton().setEnabled(true);
					getView().getMainMenuBar().getLeftButton().setToolTipText(files[i].getName());
					break;
				}
			}
			if(prevNextFiles[0] == null) {
				getView().getMainMenuBar().getLeftButton().setEnabled(false);
			}

			for(int i= fileIdx + 1; i<files.length; ++i) {
				if((!files[i].isDirectory())&&(files[i].getName().endsWith(getExtension()))){
					prevNextFiles[1] = files[i];
					getView().getMainMenuBar().getRightButton().setEnabled(true);
					getView().getMainMenuBar().getRightButton().setToolTipText(files[i].getName());
					break;
				}
			}
			if(prevNextFiles[1] == null) {
				getView().getMainMenuBar().getRightButton().setEnabled(false);
			}
			return prevNextFiles;
		}else{
			return prevNextFiles;
		}
	}

	/**
	 * Load a document and refresh all components.
	 * @param offset The offset determines the document position.
	 */

	synchronized public void loadDocument(int offset) {
		// Pending edits are saved before the file changes, so they go to the old document's
		// annotation file. Offset -1 moves to the previous file and 1 to the next. Any other
		// offset, or a missing neighbour, reloads the same file.
		if(isChangedAnnotations()) {
			saveDocument();
		}
		File[] prevNextFile = enableStepButtons();
		if((offset == -1)&&(prevNextFile[0] != null)){
			file = prevNextFile[0];
		} else if((offset == 1)&&(prevNextFile[1] != null)){
			file = prevNextFile[1];
		}
		loadDocument(file);
		// Called again so the buttons reflect the newly loaded file's position.
		enableStepButtons();
	}

	private void windowSettings(String document) {
		// Sorts the snapshot so that highlighting and later checks see ordered annotations.
		Collections.sort(history.get(historyIdx));
		setChangedAnnotations(false);
		getView().updateUndoRedo();
		getView().setTitle(
		                		labels.get("applicationTitle") + " - " + file.getName());
		// The text is set before showHighLight, because highlight positions refer to this text.
		getView().getMainPane().getMainTextArea().setText(document);
		getView().getMainPane().getMainTextArea().setCaretPosition(0);
		try {
			getView().getMainPane().showHighLight(history.get(historyIdx));
		} catch (BadLocationException e) {
			JOptionPane.showMessageDialog(getView(), e.getMessage(),
					"Highlight error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/**
	 * Loads a document and runs the automatic annotation on it.
	 * @param file The document's file object.
	 */
	synchronized protected void loadDocumentforVegigPorgo(File file){
		// Reads the document the same way as loadDocument(File) but never touches the view. It
		// ignores any existing annotation file and always runs the automatic annotators, which
		// save or evaluate the result themselves. A read error ends the program.
		try {
			automaticAnnotation = config.isAutomaticAnnotation();
			BufferedReader input = new BufferedReader(
					new InputStreamReader(new FileInputStream(file),config.getEncoding()));
			StringBuffer textBuffer = new StringBuffer();
			String line = input.readLine();
			while (line != null) {
				textBuffer.append(line);
				line = input.readLine();
				if (line != null) {
					textBuffer.append("\n");
				}
			}
			input.close();
			String document = textBuffer.toString();
			this.file = file;
			this.annotFile = new File(this.file.getAbsolutePath()+".annotation");
			this.initHistory();
			addSemiAutomaticAnnotations(document,file.getName(),null);
		} catch (IOException ex) {
                        System.err.println("Read error");
			System.exit(-1);
		}
	}

	
	/**
	 * Load a document and refresh all components.
	 * @param file The document's file object.
	 */
	synchronized public void loadDocument(File file){
		
		try {
			automaticAnnotation = config.isAutomaticAnnotation();
			
			getView().getMainPane().getMainTextArea().setText("");
			BufferedReader input = new BufferedReader(
					new InputStreamReader(new FileInputStream(file),config.getEncoding()));
			// Lines are joined with "\n" and no final newline, so "a\r\nb\n" becomes "a\nb".
			// Annotation offsets and the checksum both refer to this joined form.
			StringBuffer textBuffer = new StringBuffer();
			String line = input.readLine();
			while (line != null) {
				textBuffer.append(line);
				line = input.readLine();
				if (line != null) {
					textBuffer.append("\n");
				}
			}
			input.close();

			String document = textBuffer.toString();
			this.file = file;
			this.annotFile = new File(this.file.getAbsolutePath()+".annotation");
			// History is reset before any annotations are read, because addAnnotation appends to
			// the current snapshot.
			this.initHistory();
			if(this.annotFile.exists()){
				BufferedReader in = new BufferedReader(
						new InputStreamReader(new FileInputStream(annotFile),config.getEncoding()));
				line = in.readLine();
				// The first line holds the checksum, and each later line holds tag, start and stop
				// separated by tabs, as written by saveDocument.
				if (line != null) {
					// Check the checksum.
					Checksum checksumEngine = new CRC32();
					// getBytes() uses the platform default charset, so the checksum depends on it.
					// saveDocument computes it the same way.
					byte buffer[] = document.getBytes();
					checksumEngine.update(buffer, 0, buffer.length);
					long textChecksum = checksumEngine.getValue();
					long readChecksum = Long.parseLong(line);
					if(isDebug) {
						System.out.println("Checksum computed on = \"" + textBuffer.toString()+"\"");

						System.out.println("Read sum     = "+readChecksum);
						System.out.println("Computed sum = "+textChecksum);
					}
					// If checksums are enabled and they differ, the user is warned and no
					// annotations are loaded, but windowSettings still shows the text.
					if(this.isCheckSum && (readChecksum != textChecksum)){
						JOptionPane.showMessageDialog(getView(), "Annotation file found, but the checksum of text doesn't match.", "Checksum Warning", JOptionPane.WARNING_MESSAGE);
					} else {
						// The loop starts with the checksum line itself, which has one field and
						// is skipped. Lines without exactly three fields, and lines with unknown
						// tags, are ignored.
						while (line != null) {
							if (line.length() > 0) {
								String[] parts = line.split("\t");
								if (parts.length == 3) {
									int start = Integer.parseInt(parts[1]);
									int stop = Integer.parseInt(parts[2]);
									Sign sign = signs.get(parts[0]);

									if (sign != null) {
										addAnnotation(sign, start, stop);
									}
								}
							}
							line = in.readLine();
						}
					}
				}
				in.close();
				windowSettings(document);
			}else if(this.automaticAnnotation){
				windowSettings(document);
				addSemiAutomaticAnnotations(document,file.getName(),null);
			} else if (!this.automaticAnnotation){
				windowSettings(document);
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(getView(), ex.getMessage(), "Read error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		if(isDebug) {
			System.out.println("Sorted Annotations: ");
			System.out.println("====================");
			for(int i=0; i<history.get(historyIdx).size(); ++i){
				System.out.println(history.get(historyIdx).get(i));
			}
			System.out.println("--------------------");
		}
	}

	/**
	 * Save the document's annotations.
	 */
	synchronized public void saveDocument() {
		// Writes the checksum of the file as it is on disk, read with the configured encoding, and
		// then one "tag\tstart\tstop" line per start annotation. This is the format loadDocument
		// reads.
		try {
			if (file != null) {
				// The checksum is taken from the file on disk, not from the text area. It is read
				// before the annotation file is overwritten.
				String text = fileToString(file.getAbsolutePath(),config.getEncoding());
				if (text == null) {
					throw new IOException(file.getAbsolutePath());
				}
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(annotFile)));

				Checksum checksumEngine = new CRC32();
				byte buffer[] = text.getBytes();
				checksumEngine.update(buffer, 0, buffer.length);
				out.println(checksumEngine.getValue());
				if(isDebug) {
					System.out.println("Checksum computed on = \"" + getView().getMainPane().getMainTextArea().getText()+"\"");
				}
				for(int i=0; i<history.get(historyIdx).size(); ++i) {
					Annotation annot = history.get(historyIdx).get(i);
					if (annot.isStart()) {
						out.println(annot.getSign().getTag() +
								"\t" + annot.getPosition() +
								"\t" + annot.getPairAnnotation().getPosition());
					}
				}

				out.flush();
				out.close();
				// The flag is cleared once the annotation file has been written, before the
				// anonymised text is built.
				setChangedAnnotations(false);

				// Annonimization (maybe)

				StringBuffer annonText = new StringBuffer();
				int offset = 0;
				for(int i=0; i<history.get(historyIdx).size(); ++i) {
					Annotation annot = history.get(historyIdx).get(i);

					if (annot.isStart()
							&& (annot.getPairAnnotation() == history.get(historyIdx).get(i+1))
							&&	(getReplaceMap().containsKey(annot.getSign().getTag()) || getReplaceMap().containsKey(annot.getSign().getTag()+"_NUM"))) {
						Character replacementChar = getReplaceMap().get(annot.getSign().getTag());
						Character replacementNumberChar = getReplaceMap().get(annot.getSign().getTag()+"_NUM");
						// a missing entry leaves the matching characters unchanged
						String replacement = (replacementChar != null) ? ""+replacementChar : null;
						String replacementNumber = (replacementNumberChar != null) ? ""+replacementNumberChar : null;

						try {
							text.substring(offset,annot.getPosition());
						} catch (StringIndexOutOfBoundsException e) {
							System.out.println("offset = "+offset);
							System.out.println("annot.getPosition() = "+annot.getPosition());
							System.out.println("text.length() = "+text.length());
						}
						annonText.append(text.substring(offset,annot.getPosition()));
						String originalText = text.substring(annot.getPosition(),annot.getPairAnnotation().getPosition());

						StringBuffer generatedReplacement = new StringBuffer(originalText.length()+16);

						// Uppercase letters become the uppercased replacement and lowercase
						// letters the lowercased one, unless the replacement is "*". Digits become
						// the number replacement, and everything else is kept. Example: letter 'x'
						// and digit '0' turn "Anna 12" into "Xxxx 00".
						for (int pos=0;pos<originalText.length();++pos) {

							if (( replacement != null)&&Character.isLetter(originalText.charAt(pos))&&Character.isUpperCase(originalText.charAt(pos))) {
								if (replacement.equals("*")) {
									generatedReplacement.append(originalText.charAt(pos));
								} else {
									generatedReplacement.append(replacement.toUpperCase());
								}
							} else if (( replacement != null)&&Character.isLetter(originalText.charAt(pos))&&Character.isLowerCase(originalText.charAt(pos))) {
								if (replacement.equals("*")) {
									generatedReplacement.append(originalText.charAt(pos));
								} else {
									generatedReplacement.append(replacement.toLowerCase());
								}
							} else if ((replacementNumber != null) && Character.isDigit(originalText.charAt(pos))) {
								generatedReplacement.append(replacementNumber.toLowerCase());
							} else {
								generatedReplacement.append(originalText.charAt(pos));
							}
						} //for positions

						annonText.append(generatedReplacement.toString());

						// The next copy of untouched text starts at this span's end.
						offset = annot.getPairAnnotation().getPosition();
					}
				}// for annotations
				// Copies the text after the last rewritten span.
				annonText.append(text.substring(offset));

				// The anonymised copy is written only when the configuration asks for it, next to
				// the document with ".anonimised" appended and in the configured encoding.
				if (config.isAnonymisationSave()) {
					PrintWriter annonFile = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()+".anonimised"),config.getEncoding())));
					annonFile.print(annonText);
					annonFile.close();
				}
			}
		}catch (IOException ex) {
			JOptionPane.showMessageDialog(getView(), ex.getMessage(), "Write error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/**
	 * Checks against the current snapshot.
	 */
	synchronized private ConsistencyCheck isPossibleAnnotation(String text,
			int startPos, int stopPos, String tag){

		return isPossibleAnnotation(text,startPos,stopPos,tag,history.get(historyIdx));
	}

	/**
	 * Scans the reference in order. Starts are pushed on a stack, and each end must match the top
	 * of the stack. The parent is the last start whose span contains [startPos, stopPos]. The
	 * check fails if the new span partly crosses an existing span or strictly contains one.
	 * Example: with [0,10] present, [5,15] fails by the first clause and [0,20] fails by the
	 * third, while [0,10] itself passes and gets that span as parent. Outer spans must therefore
	 * be added before inner ones.
	 */
	synchronized public ConsistencyCheck isPossibleAnnotation(String text,
			int startPos, int stopPos, String tag, Vector<Annotation> reference){
		if(!automaticAnnotation) {
			// The widened positions apply only inside this check, because callers keep their own
			// values.
			startPos = refineStartPosToTokenBoundary(text,startPos);
			stopPos = refineStopPosToTokenBoundary(text,stopPos);
		}
		if(stopPos >= startPos ){
			Annotation parent = null;
			Vector<Annotation> stack = new Vector<Annotation>();
			boolean isWrong = false;
			for(int i=0; i<reference.size(); ++i){
				Annotation annot =reference.get(i);
				if(annot.isStart()) {
					stack.add(annot);
					if((annot.getPosition() <= startPos)
							&&(stopPos <=  annot.getPairAnnotation().getPosition()))
					{
						parent=annot;
					}
					if(((annot.getPosition() <= startPos) && (startPos < annot.getPairAnnotation().getPosition())
								&& (annot.getPairAnnotation().getPosition() <stopPos)
							)
							||
							((startPos < annot.getPosition()) && (annot.getPosition() < stopPos)
									&& (stopPos <= annot.getPairAnnotation().getPosition())
							)
							||
							((startPos < annot.getPosition()) && (annot.getPairAnnotation().getPosition() < stopPos)
							)
					)
					{
						isWrong=true;
						break;
					}
				}else{
					// An end that does not close the most recent open start marks the reference as
					// inconsistent.
					Annotation maybeStart = stack.remove(stack.size()-1);
					if (maybeStart.getPairAnnotation() != annot){
						isWrong=true;
						break;
					}
				}
			}
			// Placement is allowed when there is no parent and the sign is a root, or when the
			// parent's sign is this sign's parent in the tree.
			Sign sign = signs.get(tag);
			if(		(!isWrong)
					&&	(parent == null) && (signs.isRoot(sign)) )
			{
				return new ConsistencyCheck(true,parent);
			}else if(	(!isWrong)
					&&	(reference.size()>0) && (parent != null)
					&&	signs.isParent(parent.getSign(),sign)
			){
				return new ConsistencyCheck(true,parent);
			}
		}
		return new ConsistencyCheck(false,null);
	}

	/**
	 * Pushes a copy of the current snapshot first, so the new annotation lands in a fresh snapshot
	 * and undo returns to the state before it.
	 */
	synchronized public void signSelectedText(String text, int startPos,int stopPos,String tag,boolean addToHistory){
		this.addToHistory(this.copyAnnotation(history.get(historyIdx)));
		setChangedAnnotations(true);
		this.signSelectedText(text,startPos,stopPos,tag,isSignAllOccurances,addToHistory,false);
		getView().updateUndoRedo();
	}

	/**
	 * Checks and stores a span like the seven-argument signSelectedText, but does not refine the
	 * positions or update the view, and reports failures on stderr.
	 */
	synchronized private void signSelectedTextConsole(String text, int startPos,int stopPos,String tag,boolean isSignAllOccs,boolean addToHistory,boolean isCaseSensitive){
		setChangedAnnotations(true);
		if(stopPos >= startPos ){
			ConsistencyCheck checkResult=null;
			try{
				checkResult =  isPossibleAnnotation(text,startPos,stopPos,tag);
			}catch (Exception e){
				e.printStackTrace();
                                System.exit(2);
			}
			boolean isPossible = true;
			Annotation parent = null;
			try{
				isPossible =checkResult.isPossibleAnnotation();
				parent = checkResult.getParent();
			}catch (Exception e){
				System.err.println("ispossible: "+text.substring(startPos,stopPos)+" "+tag);
				e.printStackTrace();
				System.exit(1);
			}

			Sign sign = signs.get(tag);
			// Nothing is added unless addToHistory is true. A false value turns the call into a
			// check, followed by the all-occurrences search.
			if(	isPossible && (parent == null) && (signs.isRoot(sign)) && addToHistory) {

				addAnnotation(sign,startPos,stopPos);
			}else if(isPossible && (history.get(historyIdx).size()>0) && (parent != null)
					&&	signs.isParent(parent.getSign(),sign) && addToHistory
			){
				addAnnotation(sign,startPos,stopPos);
			} else if (isSignAllOccs && addToHistory) {
				System.err.println("You can't annotate \n------\n" + text.substring(startPos,stopPos) + "\n------\n" + " as "+tag+"!");
			}
			// Re-sorting keeps the snapshot ordered, which the stack check in isPossibleAnnotation
			// and getLowestSignByPos depend on.
			Collections.sort(history.get(historyIdx));
			if(isSignAllOccs) {
				signAllOccurances(text.substring(startPos,stopPos),text,tag,isCaseSensitive );
			}
		}
	}

	synchronized public void signSelectedText(String text, int startPos,int stopPos,String tag,boolean isSignAllOccs,boolean addToHistory,boolean isCaseSensitive)
	{
		try{
			setChangedAnnotations(true);

			// Example: in "big cat.", selecting 5..6 gives start 4 and stop 7, so exactly "cat" is
			// annotated.
			if(!automaticAnnotation) {
				startPos = refineStartPosToTokenBoundary(text,startPos);
				stopPos = refineStopPosToTokenBoundary(text,stopPos);
			}

			if(stopPos >= startPos ){
				ConsistencyCheck checkResult=null;
				try{
					checkResult =  isPossibleAnnotation(text,startPos,stopPos,tag);
				}catch (Exception e){
					e.printStackTrace();
					System.exit(2);
				}
				boolean isPossible = true;
				Annotation parent = null;
				try{
					isPossible =checkResult.isPossibleAnnotation();
					parent = checkResult.getParent();
				}catch (Exception e){
					System.err.println("ispossible: "+text.substring(startPos,stopPos)+" "+tag);
					e.printStackTrace();
					System.exit(1);
				}

				Sign sign = signs.get(tag);
				if(	isPossible && (parent == null) && (signs.isRoot(sign)) && addToHistory) {

					addAnnotation(sign,startPos,stopPos);
				}else if(isPossible && (history.get(historyIdx).size()>0) && (parent != null)
						&&	signs.isParent(parent.getSign(),sign) && addToHistory
				){
					addAnnotation(sign,startPos,stopPos);
				} else if (isSignAllOccs && addToHistory) {
					JOptionPane
					.showMessageDialog(
							getView(),
							labels.get("youCantAnnotate") + text.substring(startPos,stopPos)
							+ labels.get("as")+tag+"!",
							labels.get("insertError"),
							JOptionPane.WARNING_MESSAGE);
				}
				Collections.sort(history.get(historyIdx));
				// Further occurrences are only collected in lastAnnotation and are not added to
				// history here.
				if(isSignAllOccs) {
					signAllOccurances(text.substring(startPos,stopPos),text,tag,isCaseSensitive );
				}
				// Repaints with the updated snapshot.
				getView().getMainPane().showHighLight(history.get(historyIdx));
				getView().updateUndoRedo();
			}
		} catch (BadLocationException ex) {
			JOptionPane
			.showMessageDialog(getView(), ex.getMessage(),
					"Highlight error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if(isDebug) {
			System.out.println("Sorted Annotations: ");
			System.out.println("====================");
			for(int i=0; i<history.get(historyIdx).size(); ++i){
				System.out.println(history.get(historyIdx).get(i));
			}
			System.out.println("--------------------");
		}
	}

	/**
	 * Clears lastAnnotation, finds occurrences by lemma through hungess, and keeps those that fit
	 * the current snapshot. Each candidate is checked against history only, not against the other
	 * candidates, so overlapping candidates can both be kept.
	 */
	public void signAllOccurances(String text, String doc, String tag, boolean isCaseSensitive ) {
		lastAnnotation.clear();
		Vector<Occurence> occurances = hungess.signAllOccurancesByLemma(text,doc);
		for(Occurence occ: occurances){
			if(isPossibleAnnotation(doc, occ.start, occ.end, tag).isPossibleAnnotation()){
				addAnnotation(lastAnnotation,signs.get(tag), occ.start, occ.end);
			}
		}
	}
	
	/**
	 * Moves left while both the character before startPos and the one at it are non-separators,
	 * which reaches the token start. It then skips separators forward. Example: in "big cat.", 5
	 * becomes 4, and 3 (the space) also becomes 4. A positive startPos must be below doc.length().
	 */
	protected static int refineStartPosToTokenBoundary(String doc,int startPos) {
		while((startPos > 0) && (TOKEN_SEPARATORS.indexOf(doc.charAt(startPos-1)) < 0)
				&& (TOKEN_SEPARATORS.indexOf(doc.charAt(startPos)) < 0)  )
		{
			--startPos;
		}
		while((startPos < doc.length()) && (TOKEN_SEPARATORS.indexOf(doc.charAt(startPos)) >= 0 )) {
			++startPos;
		}
		return startPos;
	}

	/**
	 * Walks right while the characters on both sides are inside a token, stopping at the end of
	 * the text, then back over trailing separators. Example: in "big cat.", 5 moves to 7, the end
	 * of "cat". stopPos must be at least 1.
	 */
	protected static int refineStopPosToTokenBoundary(String doc,int stopPos) {


		while((stopPos < doc.length())&& (TOKEN_SEPARATORS.indexOf(doc.charAt(stopPos-1)) < 0)
				&& (TOKEN_SEPARATORS.indexOf(doc.charAt(stopPos)) < 0)
		) {
		 
			++stopPos;
		}

		// Example: in "big cat.", stop 8 is already at the end, so this loop steps back over '.'
		// to 7.
		while((stopPos > 0) && (TOKEN_SEPARATORS.indexOf(doc.charAt(stopPos-1)) >= 0) ) {
			--stopPos;
		}
		return stopPos;
	}

	/**
	 * Creates a begin/end pair linked both ways and appends it unsorted, so callers sort
	 * afterwards.
	 */
	public void addAnnotation(Vector<Annotation> annotations,Sign sign,int start,int stop){
		Annotation begin = new Annotation(signs,start , sign);
		Annotation end = new Annotation(signs,stop, sign, begin);
		begin.setPairAnnotation(end);


		annotations.add(begin);
		annotations.add(end);
	}

	private void addAnnotation(Sign sign, int start, int stop){
		addAnnotation(history.get(historyIdx),sign,start,stop);
	}

	/**
	 * Applies each start through the seven-argument signSelectedText or the console variant.
	 * Neither pushes a history entry, so all of them go into the current snapshot.
	 */
	private void doNotation(String doc, Vector<Annotation> notations,boolean isConsole){
		for (Annotation annot : notations) {
			if(annot.isStart()){
				if(isConsole) {
					signSelectedTextConsole(doc, annot.getPosition(),
							annot.getPairAnnotation().getPosition(), annot.getSign().getTag(),false,true,false);
				}else{
					signSelectedText(doc, annot.getPosition(),
							annot.getPairAnnotation().getPosition(), annot.getSign().getTag(),false,true,false);
				}
			}
		}
	}

	/**
	 * Groups nominees that have the same sign and the same text. Each group is validated against
	 * the current snapshot and its placeable members are collected in lastAnnotation. All members
	 * are checked before any is added. When a root nominee cannot be placed and repair is false,
	 * the following nominees are marked processed up to the next root. If the group's first tag is
	 * in haveToPopupVector, PopCB lets the user choose, provided popups are enabled and this is
	 * not a test. Otherwise the whole group is applied.
	 */
	private void annotationAudit( Vector<Nominee> nominees, String doc , Vector<String> haveToPopupVector, boolean repair){
		Set<Integer> processed = new HashSet<Integer>();
		for (int i = 0; i < nominees.size(); i++) {
			lastAnnotation.clear();
			for (int j = i; j < nominees.size(); j++) {
				Nominee nom = nominees.get(j);
				if(!processed.contains(j) && isSameNominee(nom, nominees.get(i), doc) )
				{
					boolean isPossibleAnnotation = isPossibleAnnotation(doc, nom.start, nom.stop, nom.sign.getTag()).isPossibleAnnotation();
					if(isPossibleAnnotation) {
						addAnnotation(lastAnnotation,signs.get(nom.sign.getTag()), nom.start, nom.stop);
						processed.add(j);
					}else if(signs.isRoot(nom.sign) && !repair){
						// skip the children of a root nominee that cannot be placed
						for (j++; j < nominees.size(); j++) {
							if(signs.isRoot(nominees.get(j).sign)){
								break;
							}else{
								processed.add(j);
							}
						}
						j--;
					}
				}
			}
			if(lastAnnotation.size() != 0
			&& haveToPopupVector.contains(lastAnnotation.get(0).getSign().getTag())
			){
				if(config.isShowPopUp() && !test){
					PopCB pcb = new PopCB(getView(), doc, getLastNotation(),-1);
					pcb.setVisible(true);
					doNotation(doc, pcb.getFinalNotations(),isConsole);
				}else{
					doNotation(doc, getLastNotation(),isConsole);
				}
			} else if (lastAnnotation.size() != 0) {
				if(isConsole) {
					for (Annotation annot : lastAnnotation) {
						signSelectedTextConsole(doc, annot.getPosition(),
								annot.getPairAnnotation().getPosition(), annot.getSign()
								.getTag(),false,true,false);
					}
				}else{
					for (Annotation annot : lastAnnotation) {
						signSelectedText(doc, annot.getPosition(),
								annot.getPairAnnotation().getPosition(), annot.getSign()
								.getTag(),false,true,false);
					}
				}
			}
		}
	}

	/**
	 * Positions are ignored, so the same word with the same sign anywhere in doc counts as one
	 * nominee.
	 */
	private boolean isSameNominee(Nominee first, Nominee second,String doc) {
		return first.sign.equals(second.sign) && doc.substring(first.start , first.stop ).equals(doc.substring(second.start, second.stop));
	}
	private void addAutomaticAnnotationsByRulez(String[] methods, RegexpAnnotator annotator) throws IOException {
		annotator.annotate(methods);
	}
	
	private void addSOMnotation(Vector<Nominee> nominees, RegexpAnnotator annotator, String firstOrderedTag, NamedEntity firstOrderedNE, Vector<Nominee> rb) {
		// the second level reads the entity's own text, so the rule-based nominees inside it are
		// passed with offsets relative to the entity
		Vector<Nominee> entityRb = new Vector<Nominee>();
		for (Nominee n : rb) {
			if (firstOrderedNE.getBegin() <= n.start && n.stop <= firstOrderedNE.getEnd()) {
				entityRb.add(new Nominee(n.sign, n.start - firstOrderedNE.getBegin(), n.stop - firstOrderedNE.getBegin()));
			}
		}
		// Runs the second-level predictor on the entity text and shifts its results back by the
		// entity's begin. Example: an entity at 100 with an inner result [3,7] becomes a nominee
		// at [103,107].
		List<NamedEntity> neList = cmp.runFromStringTokens(firstOrderedNE.getEntity(), firstOrderedTag, entityRb, this);
		for(NamedEntity ne: neList){
			annotator.addNewCRFNominee(nominees, ne.getAnnotation(), firstOrderedNE.getBegin() + ne.getBegin(), firstOrderedNE.getBegin() + ne.getEnd(),false);
		}
	}
	

	/**
	 * Runs the first-level CRF over the whole document, using the rule-based nominees, and records
	 * each entity as a CRF nominee unless appendMode is set. The "I-" prefix is stripped to get
	 * the sign tag. A sign that has children in the tree triggers the second-level pass.
	 */
	private void addAutomaticAnnotationsByCRF(String doc, RegexpAnnotator ra, BufferedWriter RBdebugger) {
		//each firstorder crf tag
		List<NamedEntity> neList1 = cp1.runFromStringTokens(doc,ra.getPossibleRBNotations(), this,RBdebugger);
		for(NamedEntity ne: neList1){
			if(!appendMode){
				ra.addNewCRFNominee(ra.getPossibleCRFNotations(), ne.getAnnotation(), ne.getBegin(), ne.getEnd(),false);
			}
			String firstOrderedTag = ne.getAnnotation().replace("I-", "");
			if(signs.getChildren(signs.get(firstOrderedTag)).size()!=0){
				if(!appendMode)	addSOMnotation(ra.getPossibleCRFNotations(), ra , firstOrderedTag, ne, ra.getPossibleRBNotations());
			}
		}
	}

	/**
	 * Runs the rule-based and the CRF annotators on the document and adds
	 * the resulting annotations.
	 *
	 * @param doc The given document.
	 * @param fileName The name of the document's file.
	 * @param debugger Writer passed on to the CRF prediction.
	 */
	public void addSemiAutomaticAnnotations(String doc,String fileName,BufferedWriter debugger) {

		try {
			// Tags whose groups go through the PopCB dialog in annotationAudit when popups are
			// enabled.
			String[] haveToPopupString = new String[]{
				"buncslekmeny",
				"paragrafus",
				"bekezdesbe_utkozo",
				"bekezdes_minosulo",
				"pont",			
				"buncselekmeny_megnevezes",
				"hely",
				"orszag",
				"varos",
				"kerulet",
				"hazszam",
				"utca",
				"iranyitoSzam",
				"szemelynev",
				"vezeteknev",
				"keresztnev",
				"elotag",					
			};

			// Rule sets passed to RegexpAnnotator.annotate.
			String RBTags[] = new String[]{
					"sajatszam",
					"minosites",
					"kulneve",
					"kulszam",
					"bncs",
					"eljneve",
					"eljszam",
					"jelleg",
					"buncselekmeny",
					"btk", 
					"place",
					"name",  
					"date",  				
					"phone", 
					"email",				
					"orszag",
					"varos",
					"telepulesMO"
			};

			Vector<String> haveToPopupVector = new Vector<String>();
			for (String tag : haveToPopupString) {
				haveToPopupVector.add(tag);
			}

			Vector<Nominee> crfnominee = new Vector<Nominee>();
			RegexpAnnotator ra = new RegexpAnnotator(doc,config.getSuffices(),signs,orszag,varos, telepulesMO,btkList);
			// Rules run before the CRF, because the CRF passes read the rule-based nominees.
			addAutomaticAnnotationsByRulez(RBTags, ra);
			addAutomaticAnnotationsByCRF(doc,ra,debugger);
			
			//delete "torlendo"
			for(int i=0,size=ra.getPossibleCRFNotations().size(); i< size; ++i)	{
				if((ra.getPossibleCRFNotations().get(i)).sign.getTag().equals("torlendo")){
					ra.getPossibleCRFNotations().remove(i);
					i--;
					size--;
				}
			}
			ra.replaceWithRuleBasedSign(ra.getPossibleRBNotations(),ra.getPossibleCRFNotations(),doc);
			if(!appendMode)crfnominee.addAll(ra.getPossibleCRFNotations());
			// annotationAudit's skipping of nominees after an unplaceable root depends on this
			// order.
			Collections.sort(crfnominee,new NomineeComparator(signs));
			annotationAudit(crfnominee, doc, haveToPopupVector,false);
			// In test mode the result is evaluated. Otherwise it is saved immediately, without any
			// user action.
			if(test){
				evaluateAnnotation(doc,ra.getPossibleCRFNotations(),fileName);
			}else{
				annotFile = new File(file.getAbsolutePath() + ".annotation");
				saveDocument();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
//////////////////////////////////////////////////////////////////////////////////


	private Vector<String> uploadForMeasure(Annotation2CRF a2c,boolean isFirstorder){
		Vector<String> measureVector = new Vector<String>();
		if(a2c.getAllTokenAnnotations()!=null){
			for (TokenAnnotations tokenA : a2c.getAllTokenAnnotations()) {
				if(tokenA.getAnnotations()!=null){
					if(isFirstorder){
						if(tokenA.getAnnotations().size()!=0){
							measureVector.add("I-"+tokenA.getAnnotations().first().getSign().getTag());
						}else{
							measureVector.add("O");
						}
					}else{
						if(tokenA.getAnnotations()!=null){
							if(tokenA.getAnnotations().size()==4){
								Iterator<Annotation> annotIter = tokenA.getAnnotations().iterator();
								Annotation soa=null;
								while(signs.isRoot((soa=annotIter.next()).getSign())){
									// do nothing
								}							
								measureVector.add("I-"+soa.getSign().getTag());
							}else{
								measureVector.add("O");
							}
						}
					}
				}
			}
		}
		return measureVector;
	}



/////////////////////////////////////////////////////////////////////////////////
public void evaluateAnnotation(String doc,Vector<Nominee> nom, String fileName) throws UnsupportedEncodingException,FileNotFoundException, IOException{
	//annot file read	
		cnt++;
		String annotfile = annotPath+file.getName()+".annotation";
		Annotation2CRF a2c = new Annotation2CRF(config, doc);
		a2c.getTokensForAllTokenAnnotations();
		a2c.annotations2Tokens(history.get(historyIdx));

		Vector<String> predicated1 = uploadForMeasure(a2c,true);
		Vector<String> predicated2 = uploadForMeasure(a2c,false);
		// Clearing keeps the reference annotations from mixing with the predicted ones on the same
		// tokens.
		a2c.clearAnnotationsFromAllTokenAnnotations();
		a2c.readAnnotation(annotfile);
		a2c.annotations2Tokens(a2c.getAnnotations());

		Vector<String> etalon1 = uploadForMeasure(a2c,true);
		Vector<String> etalon2 = uploadForMeasure(a2c,false);
		fm_level1.addSentence(etalon1,predicated1,a2c.getAllTokenAnnotations(),doc,fileName);
		fm_level2.addSentence(etalon2,predicated2,a2c.getAllTokenAnnotations(),doc,fileName);
		if(cnt==docCNT){
			fm_level1.printStatistics();
			fm_level2.printStatistics();
		}
	}

	/**
	 * Pushes a copy of the snapshot and then finds the innermost span containing pos, in the same
	 * way as getLowestSignByPos. It nulls every element from that begin through its end, unlinking
	 * nested pairs, and then strips the nulls, so the span and everything inside it disappear.
	 * Example: with [A,B,B',A'] for A[0,20] and B[5,10], pos 7 removes B and B', and pos 15
	 * removes all four. A history entry is pushed and the flag is set even when no span contains
	 * pos.
	 */
	synchronized public void removeSignByCaret(String text, int pos){
		try{
			this.addToHistory(this.copyAnnotation(history.get(historyIdx)));
			setChangedAnnotations(true);

			int removeableIdx = -1;
			Annotation removeableBegin = null;
			for(int i=0; i< history.get(historyIdx).size(); ++i){
				if (	history.get(historyIdx).get(i).isStart()
						&&	history.get(historyIdx).get(i).getPosition() <= pos
						&&	pos <= history.get(historyIdx).get(i).getPairAnnotation().getPosition()
				){
					removeableIdx = i;
					removeableBegin = history.get(historyIdx).get(i);
				}
				if((history.get(historyIdx).get(i).isStart()) && (pos < history.get(historyIdx).get(i).getPosition())){
					break;
				}
			}

			if(removeableBegin != null){
				Annotation removeableEnd = removeableBegin.getPairAnnotation();
				while((removeableIdx < history.get(historyIdx).size()) && (history.get(historyIdx).get(removeableIdx) != removeableEnd)){
					if(history.get(historyIdx).get(removeableIdx).isStart()) {
						Annotation end = history.get(historyIdx).get(removeableIdx).getPairAnnotation();
						history.get(historyIdx).get(removeableIdx).setPairAnnotation(null);
						end.setPairAnnotation(null);
					}
					history.get(historyIdx).set(removeableIdx, null);
					++removeableIdx;
				}
				if(removeableIdx<history.get(historyIdx).size()){
					history.get(historyIdx).set(removeableIdx, null);
				}
				Iterator<Annotation> removeIt = history.get(historyIdx).iterator();
				while(removeIt.hasNext()){
					Annotation removeAnnot = removeIt.next();
					if(removeAnnot == null){
						removeIt.remove();
					}
				}
				getView().getMainPane().showHighLight(history.get(historyIdx));
				getView().updateUndoRedo();
			}
		} catch (BadLocationException ex) {
			JOptionPane
			.showMessageDialog(getView(), ex.getMessage(),
					"Highlight error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if(isDebug) {
			System.out.println("Sorted Annotations: ");
			System.out.println("====================");
			for(int i=0; i<history.get(historyIdx).size(); ++i){
				System.out.println(history.get(historyIdx).get(i));
			}
			System.out.println("--------------------");
		}
	}

	/**
	 * Returns the live candidate list itself, which the next audit or all-occurrences search
	 * clears.
	 */
	public Vector<Annotation> getLastNotation() {
		return lastAnnotation;
	}

	public Set<String> getVaros() {
		return varos;
	}

	public void setVaros(Set<String> varos) {
		this.varos = varos;
	}

	public Set<String> getOrszag() {
		return orszag;
	}

	public void setOrszag(Set<String> orszag) {
		this.orszag = orszag;
	}

	public Set<String> getTelepulesMO() {
		return telepulesMO;
	}

	public void setTelepulesMO(Set<String> telepulesMO) {
		this.telepulesMO = telepulesMO;
	}

	public Set<String> getBtkList() {
		return btkList;
	}

	public void setBtkList(Set<String> btkList) {
		this.btkList = btkList;
	}




	public boolean isSignAllOccurances() {
		return isSignAllOccurances;
	}


	public boolean isAutomaticAnnotation() {
		return automaticAnnotation;
	}



	public void setAutomaticAnnotation(boolean automaticAnnotation) {
		this.automaticAnnotation = automaticAnnotation;
	}

	public File getFile(){
		return this.file;
	}



	public void setFile(File file) {
		this.file = file;
	}

	public int getDocCNT() {
		return docCNT;
	}

	public void setDocCNT(int docCNT) {
		this.docCNT = docCNT;
	}

	public void setAnnotPath(String annotPath) {
		this.annotPath = annotPath;
	}

	/**
	 * saveDocument reads this map for every annotation while anonymising.
	 */
	public Map<String, Character> getReplaceMap() {
		return replaceMap;
	}

	public void setReplaceMap(Map<String, Character> replaceMap) {
		this.replaceMap = replaceMap;
	}

	/**
	 * Creates and initialises the first-level predictor, which addSemiAutomaticAnnotations needs.
	 */
	public void setModelname(String modelname) {
		cp1 = new TACRFprediction(modelname);
		cp1.init();
	}

	/**
	 * Creates and initialises two predictors, of which only cp1 is read here.
	 */
	public void setModelname(String modelname1, String modelname2) {
		cp1 = new TACRFprediction(modelname1);
		cp1.init();

		cp2 = new TACRFprediction(modelname2);
		cp2.init();
	}
	/**
	 * Creates the second-level predictor that addSOMnotation calls.
	 */
	public void setMultimodelname(String multimodelname){
		cmp = new TACRFMultiPrediction(multimodelname);
		cmp.init();
	}

	public Configuration getConfig() {
		return config;
	}

	public String getCRFCombination() {
		return CRFCombination;
	}

	public void setCRFCombination(String combination) {
		CRFCombination = combination;
	}

	public String getRBVSCRF() {
		return RBVSCRF;
	}

	public void setRBVSCRF(String rbvscrf) {
		RBVSCRF = rbvscrf;
	}

	public void setConsole(boolean isConsole) {
		this.isConsole = isConsole;
	}

	public void setAnnotFile(File annotFile) {
		this.annotFile=annotFile;
	}

	/**
	 * Uses a plain case-sensitive String.compareTo on names, so "B.txt" sorts before "a.txt".
	 */
	private class FileNameComparator implements Comparator<File>{
		public int compare(File arg0, File arg1) {
			return arg0.getName().compareTo(arg1.getName());
		}
	}

	/**
	 * Holds the result of isPossibleAnnotation. A possible result with a null parent means a
	 * root-level placement.
	 */
	public class ConsistencyCheck{
		private boolean possibleAnnotation = false;
		private Annotation parent = null;

		public ConsistencyCheck(boolean possibleAnnotation, Annotation parent) {
			this.possibleAnnotation = possibleAnnotation;
			this.parent = parent;
		}
		public Annotation getParent() {
			return parent;
		}
		public boolean isPossibleAnnotation() {
			return possibleAnnotation;
		}
	}

	/**
	 * Joins lines exactly as loadDocument does, so for an unchanged file and the same encoding,
	 * the checksum saveDocument writes matches the one loadDocument computes. Any exception prints
	 * a stack trace and yields null.
	 */
	public String fileToString(String fileName,String encoding)
	{

		StringBuffer textBuffer =null;
		try{
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),encoding));
			textBuffer  = new StringBuffer();
			String line = input.readLine() ;
			while (line != null) {
				textBuffer.append(line);
				line = input.readLine();
				if(line != null){
					textBuffer.append("\n");
				}
			}
			input.close();
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return textBuffer.toString();
	}
}
