/*
 * Command-line entry point that picks a mode from the first argument: training, test, prediction
 * or one of two GUI launches. Training first runs the rule-based annotator over every .doc file of
 * a folder. That pass writes one IOB file with gold and rule-based columns, plus per-root-tag
 * sequence and offset files. It then trains the multi-level CRF models and the first-level CRF
 * model. Test and prediction load a Configuration, wrap it with tag-order comparators in an
 * Application and feed each .doc file's text to it in sorted order. Files this class creates
 * itself, such as the per-tag files and the RB debug file, are written relative to the working
 * directory.
 */
package annotator;

import annotator.label.TextLabel;

import converter.Annotation2CRF;
import converter.TokenAnnotations;

import crf.CRFMultiTrain;
import crf.CRFtrain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nlputils.Util;

import util.TAUtil;

public class Main {

	private static final String predWord = "-prediction";
	private static final String testWord = "-test";
	private static final String trainWord = "-train";
	private static final String guiWord = "-gui";
	private static final String taWord = "-ta";
	
	private final boolean signBeginOfAnnotationAtTrain_nonMulti = false;
	private final boolean signBeginOfAnnotationAtTrain_multi = true;
	
	 
	/**
	 * Dispatches on args[0], compared case-insensitively; a single argument, or an unknown mode
	 * word, prints the help text instead.
	 */
	public Main(String[] args) throws Exception {
		
		if (args.length == 0) {
			// without arguments the jar is relaunched in annotator mode
			Runtime.getRuntime().exec("java -jar TextAnnotator.jar -ta config/config.js");
		} else if (args.length < 2) {
			printHelp();
		} else {
			String s = args[0].toLowerCase();
			if (s.equals(trainWord)) {
				train(args);
			} else if (s.equals(testWord)) {
				predictionAndTest(args, true);
			} else if (s.equals(predWord)) {
				predictionAndTest(args, false);
			} else if (s.equals(guiWord)) {
				startGui(args);
			} else if (s.equals(taWord)) {
				startGuiInAnnotatorMode(args);
			} else {
				printHelp();
			}
		}
	}

	/**
	 * Creates the directory f, one level only, when it is not yet a directory, printing a notice
	 * first.
	 */
	private void checkFolder(String f) {
		if (!new File(f).isDirectory()) {
			System.out.println("Mappa letrehozva: " + f + "...");
			new File(f).mkdir();
		}
	}

	/**
	 * Expects exactly ten arguments: the mode word followed by the nine paths and names read below
	 * in order; any other count prints the count and returns without training.
	 */
	private void train(String[] params) throws Exception {

		if (params.length != 10) {
			System.out.println("Nem megfelelo szamu parameter: " + params.length);
			return;
		} 
		String path = params[1];
		String policeIOB = params[2];
		String configFile = params[3];
		String policePOS = params[4];
		String extendedPoliceIOB = params[5];
		String paramFirstLevel = params[6];
		String paramSecondLevel = params[7];
		String model = params[8];
		String multiModel = params[9];
		
		System.out.println("Elokeszules...");
		
		if (!new File(path).isDirectory()) {
			System.out.println("A megadott utvonal nem letezik, vagy nem mappa: " + path);
			return;
		}
		
		// The model directory is created relative to the working directory before any training
		// output is produced.
		checkFolder("model");
		
		System.out.println("IOB farmatum eloallitasa...");
		String [] args2CRF = {path, policeIOB, configFile, policePOS};
		
		System.out.println("Szabaly alapu jeloles futtatasa...");
		// regexpAnnotateAndPrintIOB reads only indexes 0 (document folder), 2 (IOB output file)
		// and 3 (config file) of this array.
		String [] args2ER = {path, policePOS, extendedPoliceIOB, configFile};
		regexpAnnotateAndPrintIOB(args2ER);
		
		
		System.out.println("Elokeszuletek befejezve!");
		
		System.out.println("Multi train futtatasa...");
		// Multi-level training runs after the rule-based pass, which writes the per-root-tag files
		// named by tag that the names listed in multiTrain match.
		multiTrain(paramSecondLevel, multiModel);
		
		System.out.println("Train futtatasa...");
		// The first-level CRF is trained on the IOB file the rule-based pass just wrote, using the
		// first-level parameter file.
		new CRFtrain(paramFirstLevel, extendedPoliceIOB, model).run();
		
		System.out.println("Tanitas befejezve!");
		
		System.out.println("Elkeszult model fileok: " + model + ", " + multiModel);

	}

	/**
	 * For each .doc file in the folder, in sorted order, merges the gold annotations from
	 * Annotation2CRF with RegexpAnnotator matches and prints one line per token; root tags that
	 * have children also get a sequence file and an offset file for multi-level training.
	 */
	private void regexpAnnotateAndPrintIOB(String[] args) throws Exception {
		Configuration config = new Configuration(args[3], false);
		SignTree signs = config.getSigns();
		Map <String, BufferedWriter> printstreams = new HashMap<String, BufferedWriter>();
		try {
			// Only root tags with at least one child get writers: a file named by the tag and one
			// named tag_position, stored under tag and tag+"position". If an exception stops this
			// loop, later tags have no writer and their tokens are skipped below.
			for (String tag: signs.keySet()) {
				if (signs.isRoot(tag) && signs.getChildren(signs.get(tag)).size() != 0) {
					printstreams.put(tag, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tag), config.getEncoding())));
					printstreams.put(tag + "position", new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tag + "_position"), config.getEncoding())));
					printstreams.get(tag).write("-DOCSTART- -X- O O\n");
				}
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Names of the rule-based annotation methods that ra.annotate runs on each document.
		String [] methods = new String[]{"sajatszam", "minosites", "kulneve", "kulszam", "bncs", 
				"eljneve", "eljszam", "jelleg", "buncselekmeny", "btk", "place",
				  "name", "date", "phone", "email", "orszag", "varos", "telepulesMO"};
		
		PrintStream printer = new PrintStream(args[2], config.getEncoding());
		RegexpAnnotator ra = new RegexpAnnotator(config.getSuffices(), signs, 
				TAUtil.readFileToSet(config.getOrszag(), config.getEncoding()),
				TAUtil.readFileToSet(config.getVaros(), config.getEncoding()),
				TAUtil.readFileToSet(config.getTelepulesMO(), config.getEncoding()),
				TAUtil.readFileToSet(config.getBtkList(), config.getEncoding()));

		File mainDir = new File(args[0]);
		// Only names ending in .doc are read; sorting gives the same path-ordered output on every
		// run.
		File[] documents = mainDir.listFiles(new DocFileFilter("doc"));
		
		Arrays.sort(documents);
		
		int cnt = 0;
		BufferedWriter tagPrinter = null;
		BufferedWriter tagPositionPrinter = null;
		int minusmulti = 0;
		for (File doc: documents) {
			cnt++;
			// Progress is printed every tenth document and once more for the final one, e.g.
			// 10/23, 20/23, 23/23.
			if (cnt % 10 == 0 || cnt == documents.length) {
				System.out.println(cnt + "/" + documents.length);
			}
			printer.println("-DOCSTART- -X- O O");
			printer.println();
			
			Annotation2CRF a2c = new Annotation2CRF(config, "ez nem is kell");
			a2c.process(doc);

			ra.setNewDocument(Util.readFileToString(doc.getAbsolutePath(), config.getEncoding()));

			ra.annotate(methods);

			// A rule-based nominee tags a token only when its span covers the whole token span.
			// Root signs fill the first rule column and child signs the second, only while the
			// column is still O, so the first covering nominee in list order wins; e.g. token
			// 10-15 under a datum nominee 8-20 gets RB_datum.
			for (int i = 0; i < a2c.getAllTokenAnnotations().size(); i++) {
				TokenAnnotations ta = a2c.getAllTokenAnnotations().get(i);
				for (Nominee n : ra.getPossibleRBNotations()){ 
					
					if (n.start <= ta.start && n.stop >= ta.stop) {

						
						if (signs.isRoot(n.sign)) {
							if (ta.getForegexp().equals("O")) {
								ta.setForegexp("RB_" + n.sign.getTag());
								
							}
						} else {
							if (ta.getSoregexp().equals("O")) {
								ta.setSoregexp("RB_" + n.sign.getTag());
								
							}
						}
					}
				}
			}
			
			// lastAudition runs after the rule columns are filled and before the tokens are
			// printed.
			a2c.lastAudition();
			
			for(TokenAnnotations ta : a2c.getAllTokenAnnotations()) {

				printer.print(ta.getToken());
				StringBuffer multiTrainLine = new StringBuffer(ta.getToken());

				boolean begin = false;
				Annotation fo = null;
				// With four annotations the first two polled give the first- and second-level
				// tags; with two, only the first level is filled and the second column is O; any
				// other count yields O O.
				if(ta.getAnnotations().size() == 4) {
					fo = ta.getAnnotations().pollFirst();
					String foPre_nonMulti = " I-";
					// The multi-level line marks a token B- when the annotation starts exactly at
					// this token, otherwise I-; the plain IOB file always uses I-. E.g. an
					// annotation at offset 40 gives B-hely for the token at 40 and I-hely for the
					// token at 47.
					String foPre_multi = 
							signBeginOfAnnotationAtTrain_multi && fo.getPosition() == ta.start? 
							                          " B-" : " I-";
					begin = fo.getPosition() == ta.start;
					
					Annotation so = ta.getAnnotations().pollFirst();
					String soPre_nonMulti = " I-";
					String soPre_multi = signBeginOfAnnotationAtTrain_multi && so.getPosition() == ta.start? 
							                            " B-" : " I-";
					
					printer.print(foPre_nonMulti + fo.getSign().getTag());
					printer.print(soPre_nonMulti + so.getSign().getTag());
					
					multiTrainLine.append(foPre_multi + fo.getSign().getTag() + soPre_multi + so.getSign().getTag());
				} else if(ta.getAnnotations().size() == 2) {
					fo = ta.getAnnotations().pollFirst();
					String pre_nonMulti = " I-";
					String pre_multi = signBeginOfAnnotationAtTrain_multi && fo.getPosition() == ta.start? 
							                         " B-" : " I-";
					begin = fo.getPosition() == ta.start;
					printer.print(pre_nonMulti + fo.getSign().getTag() + " O");
					
					multiTrainLine.append(pre_multi + fo.getSign().getTag() + " O");
				} else {
					printer.print(" O O");
					
					multiTrainLine.append(" O O");
				}

				// Each line ends with the two rule columns, e.g. Budapest I-hely I-varos RB_hely
				// O; a sentence's last token is followed by a separator line.
				printer.println(" " + ta.getForegexp() + " " + ta.getSoregexp());
				if (ta.isLast()) {
					printer.println(" ");
				}

				if (fo != null && (tagPrinter = printstreams.get(fo.getSign().getTag())) != null) {
					tagPositionPrinter = printstreams.get(fo.getSign().getTag() + "position");
					try {
						if (ta.start == fo.getPosition()) {
							tagPrinter.write("\n" + multiTrainLine.toString() + "\n");

							minusmulti = ta.start;
							tagPositionPrinter.write("\n0");
						} else {
							tagPositionPrinter.write(" " + (ta.start - minusmulti));
							tagPrinter.write(multiTrainLine.toString() + "\n");
						}
						
						// Flushing after every token keeps the per-tag files complete even if a
						// later document throws.
						tagPrinter.flush();
						tagPositionPrinter.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        	// A blank line separates documents in the IOB output.
        	printer.println();
		}
		
		for (BufferedWriter bw : printstreams.values()) {
			bw.close();
		}
		
		printer.close();
	}


	/**
	 * LinkedHashSet keeps the names in insertion order; they are passed to CRFMultiTrain with the
	 * second-level parameter file and the output model name.
	 */
	private void multiTrain(String paramFile, String multiModel) {
		Set<String> trainFileNameSet = new LinkedHashSet<String>();
		trainFileNameSet.add("bankjegy");
		trainFileNameSet.add("buncslekmeny");
		trainFileNameSet.add("datum");
		trainFileNameSet.add("eljaras");
		trainFileNameSet.add("hely");
		trainFileNameSet.add("kozleszkoz");
		trainFileNameSet.add("okmany");
		trainFileNameSet.add("szemelynev");
		trainFileNameSet.add("szervezet");
		trainFileNameSet.add("telefonszam");
		new CRFMultiTrain(paramFile, trainFileNameSet, multiModel).run();
	}

	/**
	 * Expects exactly five arguments: mode word, document folder, config file, first-level model
	 * and multi model. test is true for -test, and only then is the debug directory created.
	 */
	private void predictionAndTest(String[] params, boolean test) throws Exception {
		if (params.length != 5) {
			System.out.println("Nem megfelelo szamu parameter: " + params.length);
			return;
		}
		String path = params[1];
		String configFile = params[2];
		String model = params[3];
		String multiModel = params[4];

		System.out.println("Elokeszules a " + (test ? "tesztre" : "predikciora") + "...");
		
		if (test) {
			checkFolder("debug");
		}
		
		if (!new File(path).isDirectory()) {
			System.out.println("A megadott utvonal nem letezik, vagy nem mappa: " + path);
			return;
		}

		Configuration config = null;
        SignTree signs = null;
        				
		Map<String, Comparator<String>> comparatorMap = new TreeMap<String, Comparator<String>>();
		// Each comparator fixes the display and processing order of one parent tag's children; the
		// Application.ROOT_ID entry orders the top-level tags.
		comparatorMap.put(Application.ROOT_ID, new NodeComparator(new String[] { "szemelynev", "datum", "szervezet", 
				"hely", "eljaras", "telefonszam", "emailcim", "bankjegy", "kozleszkoz", "okmany", "gyunynev", "buncslekmeny",
			    "szamla", "torlendo"}));
		comparatorMap.put("bankjegy", new NodeComparator(new String[]{"bankjegy_azonosito", "penznem", "cimlet"}));
		comparatorMap.put("buncslekmeny", new NodeComparator(new String[]{"paragrafus", "bekezdesbe_utkozo", 
				"bekezdes_minosulo", "pont", "buncselekmeny_megnevezes"}));
		comparatorMap.put("datum", new NodeComparator(new String[]{"ev", "honap", "nap"}));
		comparatorMap.put("eljaras", new NodeComparator(new String[]{"eljaras_sajatszam", "eljaras_minosites", 
				"eljaras_kuldo_neve", "eljaras_kuldo_szama", "eljaras_eljaro_neve", "eljaras_eljaro_szama", 
			    "eljaras_jelleg", "eljaras_fedonev"}));
		comparatorMap.put("hely", new NodeComparator(new String[]{"varos", "utca", "hazszam", "iranyitoSzam", "orszag"}));
		comparatorMap.put("kozleszkoz", new NodeComparator(new String[]{"kozlekedes_azonosotoszam", "kozlekedes_gyartmany", 
				"kozlekedes_tipus", "kozlekedes_kategoria"}));
		comparatorMap.put("szemelynev", new NodeComparator(new String[]{"vezeteknev", "keresztnev", "elotag", "rovidnev"}));	
        comparatorMap.put("telefonszam", new NodeComparator(new String[]{"korzetkod", "hivoszam", "orszagkod"}));
        
        config = new Configuration(configFile, false);
        TextLabel	labels = config.getLabels();
        signs = config.getSigns();
		
		Application application = new Application(labels, signs, comparatorMap, config, test);
		
		application.setReplaceMap(config.getReplaceMap());
		// The annotation path always gets a trailing slash, e.g. docs becomes docs/ while docs/
		// stays unchanged.
		application.setAnnotPath(path + ((path.length() > 0 && path.charAt(path.length()-1) != '/') ?  "/" : "")); 

		application.setCRFCombination("portioned");
		application.setRBVSCRF("rbcrf");
		
		System.out.println("Elso szintu model beolvasasa (" + model + ")...");
		application.setModelname(model);
		
		System.out.println("Multi model beolvasasa (" + multiModel + ")...");
		application.setMultimodelname(multiModel);
		application.setConsole(true);
		
		System.out.println("Dokumentumok feldolgozasa (" + path + ")...");
		
		File [] docs = new File(path).listFiles(new DocFileFilter("doc"));
		int all = docs.length;
		// A docLimit of zero means no limit, so the application is told the full document count
		// and the loop below never breaks early.
		int docLimit = 0;
		application.setDocCNT(docLimit == 0 ? all : docLimit);
		int act = 0;
		// The RB file, created in the working directory, collects rule-based debug output from
		// every document and is closed after the loop.
		BufferedWriter RBdebugger = new BufferedWriter(new FileWriter("RB"));
		Arrays.sort(docs);
		for (File f : docs) {
			processDocument(f, application, RBdebugger);
			act++;
			// Every tenth document prints a count line; the others print a dot.
			if (act % 10 == 0) {
				System.out.println(act + "/" + all + " feldolgozva");
			} else {
				System.out.print(".");
			}
			
			if (docLimit != 0 && act == docLimit) {
				break;
			}
		}
		RBdebugger.close();
		System.out.println((test ? "Teszteles" : "Predikcio") + " befejezve!");
	}
	
	/**
	 * Passes the full argument array, mode word included, to a Launcher and starts it.
	 */
	private void startGui(String[] args) {
		Launcher launcher = new Launcher(args);
		launcher.start();
	}

	private void startGuiInAnnotatorMode(String[] args) {
		Launcher launcher = new Launcher(args);
		launcher.start();
	}

	
	/**
	 * Lists the usage of four modes, each with its folder or config argument.
	 */
	private void printHelp() {
		System.out.println("\n\tHasznalat:");
		System.out.println("\t\ttanitas:");
		System.out.println("\t\t\t" + trainWord + " " + "<jelolt fajlok mappaja>");
		System.out.println("\t\tteszt:");
		System.out.println("\t\t\t" + testWord + " " + "<teszt fajlok mappaja>");
		System.out.println("\t\tpredikcio:");
		System.out.println("\t\t\t" + predWord + " " + "<jelolendo dokumentumok mappaja>");
		System.out.println("\t\tgui:");
		System.out.println("\t\t\t" + guiWord + " " + "<config file utvonala>");
		System.out.println("");
	}

	/**
	 * Reads the file in the configured encoding and joins its lines with \n without a trailing
	 * line break, so \r\n endings also become \n. The application's file and history are set
	 * before the text is handed to addSemiAutomaticAnnotations.
	 */
	private void processDocument(File file, Application app, BufferedWriter RBdebugger) throws Exception {
		BufferedReader input =	new BufferedReader(new InputStreamReader(new FileInputStream(file), app.getConfig().getEncoding()));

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
		String	document = textBuffer.toString();
		
		app.setFile(file);
		app.initHistory();
		
		app.addSemiAutomaticAnnotations(document, file.getName(), RBdebugger);
	}
	
	/**
	 * Any exception from the chosen mode is printed as a stack trace instead of propagating.
	 */
	public static void main(String []args) {
		try {
			new Main(args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Accepts names ending in a dot plus the extension, case-sensitively: with doc, a.doc passes
	 * while a.DOC and adoc do not.
	 */
	public static class DocFileFilter implements FilenameFilter {
		String extension = "doc";
				
		public DocFileFilter(String extension){
			this.extension = extension;
		}

		public boolean accept(File dir, String name) {
			return name.endsWith("." + extension);
		}

	}
}
