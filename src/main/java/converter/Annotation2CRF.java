/*
 * Converts a directory of documents and their ".annotation" span files into token-per-line
 * training data that begins with a "-DOCSTART- -X- O O" header. For each document, process reads
 * the text, reads the paired start/stop annotations, splits the text into sentences and
 * offset-tagged tokens, attaches to each token every annotation pair whose span overlaps it, and
 * then clears sentence-end flags where a tag runs across the boundary. print then writes one
 * labelled line per token to the main output, the token's offset within its sentence to the
 * position output, and extra lines to per-tag files for root tags that have children. The token
 * and annotation lists are shared state that process rebuilds, so for each document process must
 * run before print.
 */
package converter;

import annotator.Annotation;
import annotator.Configuration;
import annotator.Sign;
import annotator.SignTree;

import com.glaforge.i18n.io.CharsetToolkit;

import edu.northwestern.at.utils.corpuslinguistics.tokenizer.DefaultWordTokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.script.ScriptException;

import splitter.ExtendedMorphadornerSentenceSplitter;

/**
 * Перобразует данные из .annotation файлов и самих документов в данные для алгоритма CMTAL.
 * 
 */


public class Annotation2CRF {

	/**
	 * Разделители токенов в строках.
	 */
	public static final String TOKEN_SEPARATORS = "\\\u00a7\\-\\,\\.\\;\\:\\_\\(\\)\\[\\]"
			+ "\\/\\!\\?\\'\\+\\=\\\u20ac\\$\\&\\#\\{\\}\\\\";

	/**
	 * Дерево разметки.
	 */
	private SignTree				signs;
	/**
	 * Текст документа.
	 */
	String							document;
	/**
	 * Документ.
	 */
	File							file;
	/**
	 * Название файла тренировочной выборки.
	 */
	String							trainfilename;
	/**
	 * Кодировка.
	 */
	String							encoding						= "ISO-8859-2";
	/**
	 * Список разметки документа.
	 */
	Vector<Annotation>				annotations						= null;
	/**
	 * Список слов документа, к каждому присоединен список разметки.
	 */
	Vector<TokenAnnotations>		allTokenAnnotations;
	/**
	 * Поток вывода для cmtal формата.
	 */
	PrintStream						printer							= null;

	/**
	 * Поток вывода для позиции.
	 */
	PrintStream						positionPrinter					= null;

	/**
	 * Выходные потоки для категорий с подразметкой.
	 */
	Map<String, BufferedWriter>		printstreams					= new HashMap<String, BufferedWriter>();

	// Class for sentence splitting.
	ExtendedMorphadornerSentenceSplitter	emsp							= new ExtendedMorphadornerSentenceSplitter();
	
	/**
	 * Leaves printer and positionPrinter null, so print cannot be used on an object built this
	 * way; only the processing methods apply.
	 */
	public Annotation2CRF(Configuration config) {
		encoding = config.getEncoding();
		signs = config.getSigns();
		annotations = new Vector<Annotation>();
		allTokenAnnotations = new Vector<TokenAnnotations>();
	}
	
	/**
	 * Keeps the given text as the document, so getTokensForAllTokenAnnotations can run on it
	 * without readFile.
	 */
	public Annotation2CRF(Configuration config, String document) {
		this.document = document;
		encoding = config.getEncoding();
		signs = config.getSigns();
		annotations = new Vector<Annotation>();
		allTokenAnnotations = new Vector<TokenAnnotations>();
	}
	
	public Annotation2CRF(Configuration config, String trainfilename, String positionFile) {

		// Printers for simple CMTAL format.

		try {
			// A failure here is only reported; if the first stream fails, the second is never
			// opened, and both fields stay null.
			printer = new PrintStream(trainfilename, config.getEncoding());
			positionPrinter = new PrintStream(positionFile);
		}
		catch (FileNotFoundException e) {
			System.err.println("File not found.");
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) {
			System.err.println("Encoding is not supported.");
			e.printStackTrace();
		}

		encoding = config.getEncoding();
		signs = config.getSigns();
		annotations = new Vector<Annotation>();
		allTokenAnnotations = new Vector<TokenAnnotations>();
		this.trainfilename = trainfilename;

		// Runs after signs and encoding are assigned, because it reads both to create the per-tag
		// writers.
		uploadPrintStreams();
	}

	/**
	 * Создает потоки для cmtal-файлов корневых тегов, имеющих дочерние теги.
	 */
	public void uploadPrintStreams() {
		try {

			// For each root tag with children, it opens a writer to a file named after the tag and
			// one to tag + "_position" in the working directory; the map keys are tag and tag +
			// "position", the keys print looks up, and only the tag file gets the DOCSTART header.
			// An exception ends the loop, so later tags get no writers.
			for (String tag : signs.keySet())
				if (signs.isRoot(tag) && signs.getChildren(signs.get(tag)).size() != 0) {
					printstreams.put(tag, new BufferedWriter(
					                                         new OutputStreamWriter(
					                                                                new FileOutputStream(
					                                                                                     tag),
					                                                                encoding)));
					printstreams.put(tag + "position", new BufferedWriter(
					                                                      new OutputStreamWriter(
					                                                                             new FileOutputStream(
					                                                                                                  tag
					                                                                                                  + "_position"),
					                                                                             encoding)));
					printstreams.get(tag)
					            .write("-DOCSTART- -X- O O\n");
				}

		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Обрабатывает файл.
	 * 
	 * @param file
	 *            Обрабатываемый файл.
	 */
	public void process(File file) {
		// Clearing first keeps tokens and annotations of the previous document out of this one,
		// since print reads whatever the latest call built.
		allTokenAnnotations.clear();
		annotations.clear();

		this.file = file;

		// The order matters: readFile sets the text that tokenizing needs, annotations must be
		// read before they are matched to tokens, and lastAudition needs both.
		readFile();
		readAnnotation(file.getAbsolutePath() + ".annotation");
		getTokensForAllTokenAnnotations();
		annotations2Tokens(annotations);
		lastAudition();
	}

	/**
	 * Читает текст из файла.
	 */
	private void readFile() {
		// A document that cannot be read gives no tokens, not the previous document's text.
		document = "";
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file),
			                                              encoding);
			BufferedReader read = new BufferedReader(isr);
			StringBuffer textBuffer = new StringBuffer();
			String line = "";

			// readLine strips line terminators and one "\n" is appended per line, so a "\r\n" line
			// break counts as one character in the offsets the tokens get.
			while ((line = read.readLine()) != null) {
				textBuffer.append(line);
				if (line != null)
					textBuffer.append("\n");
			}
			read.close();
			document = textBuffer.toString();
		}
		catch (FileNotFoundException e) {
			System.err.println("The document " + file.getAbsolutePath()
			                   + "is not found.");
		}
		catch (IOException e) {
			System.err.println("Error with I/O.");
		}
	}

	/**
	 * Считывает аннотацию из .annotation файла, и сохраняет ее в списке аннотаций.
	 * 
	 * @param path
	 *            Адрес файла.
	 */
	public void readAnnotation(String path) {

		File annotfile = new File(path);

		try {

			Charset guessedCharset = null;

			try {
				// Guesses the charset from the first 4096 bytes, with the configured encoding as
				// default; if guessing fails, the reader falls back to the configured encoding
				// name.
				guessedCharset = CharsetToolkit.guessEncoding(annotfile, 4096,
				                                              Charset.forName(encoding));
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				System.err.println(path);
				System.err.println(file);
				e.printStackTrace();
			}

			InputStreamReader isr = new InputStreamReader(new FileInputStream(annotfile),
			                                              guessedCharset == null ? encoding
			                                                                     : guessedCharset.toString());
			BufferedReader read = new BufferedReader(isr);
			String annotline = "";
			// The first line of an annotation file is a header and is skipped.
			read.readLine(); // Пропускаем начальную строку.

			StringTokenizer st = null;

			// Each remaining line holds a tag, a start offset and a stop offset separated by
			// whitespace; for example "PER 10 15" yields a start annotation at 10 and a stop at
			// 15, each linked to the other. A non-numeric offset or a short line throws an
			// unchecked exception that is not caught here.
			while ((annotline = read.readLine()) != null) {
				st = new StringTokenizer(annotline);
				Sign sign = signs.get(st.nextToken());
				Annotation start = new Annotation(signs, Integer.parseInt(st.nextToken()),
				                                  sign);
				Annotation stop = new Annotation(signs, Integer.parseInt(st.nextToken()),
				                                 sign);
				start.setPairAnnotation(stop);
				stop.setPairAnnotation(start);
				annotations.add(start);
				annotations.add(stop);
			}
			read.close();

		}
		catch (FileNotFoundException e) {
			System.err.println("The .annotation file " + annotfile.getAbsolutePath()
			                   + "is not found.");
		}
		catch (IOException e) {
			System.err.println("Error with I/O.");
		}

	}

	/**
	 * Разбивает документ на слова, и для каждого слова находит все аннотации, ему принадлежащие.
	 */
	public void getTokensForAllTokenAnnotations() {
		DefaultWordTokenizer tokenizer = new DefaultWordTokenizer();
		String text = document;

		// The splitter returns each sentence's tokens plus an offset array read as
		// sentenceOffsets[os] to sentenceOffsets[os + 1], so it must have one entry more than
		// there are sentences.
		emsp.split(text);
		List<List<String>> sentences = emsp.getSplitted();
		int[] sentenceOffsets = emsp.getSentenceOffsets();

		int os = 0;
		for (List<String> splittedSentence : sentences) {
			String sentence = text.substring(sentenceOffsets[os], sentenceOffsets[os + 1]);
			int[] tokenOffsets = tokenizer.findWordOffsets(sentence, splittedSentence);

			// The last entry of tokenOffsets is not turned into a token; each earlier entry gives
			// the offset of the token with the same index.
			for (int i = 0; i < tokenOffsets.length - 1; ++i) {
				String token = splittedSentence.get(i);
				// The absolute offset is the sentence start plus the offset in the sentence; a
				// token at 7 in a sentence starting at 120 gets 127.
				int realOffset = sentenceOffsets[os] + tokenOffsets[i];
				token = token.trim();

				// Because && binds tighter than ||, the lone-separator exclusion only limits the
				// third pattern. Tokens with a separator at the end, the start or inside are split
				// with delimiters kept, so "end." at 40 becomes "end" at 40 to 43 and "." at 43 to
				// 44.
				if (token.matches(".+[" + TOKEN_SEPARATORS + "]") // <token><separator>
				    || token.matches("[" + TOKEN_SEPARATORS + "].+") // <separator><token>
				    || token.matches(".+[" + TOKEN_SEPARATORS + "].+") && // <tokens>
				    !token.matches("[" + TOKEN_SEPARATORS + "]")) { // <separator>
					StringTokenizer st = new StringTokenizer(token, TOKEN_SEPARATORS,
					                                         true);
					while (st.hasMoreTokens()) {
						String separated = st.nextToken();
						allTokenAnnotations.add(new TokenAnnotations(
						                                             separated,
						                                             realOffset,
						                                             realOffset
						                                                     + separated.length()));
						realOffset += separated.length();
					}

				} else
					allTokenAnnotations.add(new TokenAnnotations(token, realOffset,
					                                             realOffset
					                                                     + token.length()));
			}
			++os;
			// Marks the final token of each sentence; print ends a sentence block there unless
			// lastAudition clears the flag.
			allTokenAnnotations.lastElement()
			                   .setLast(true);
		}
	}

	/**
	 * Очищает список аннотаций состоящей в allTokenAnnotations.
	 */
	public void clearAnnotationsFromAllTokenAnnotations() {
		// Keeps the tokens and their offsets but empties their annotation sets, so
		// annotations2Tokens can be rerun with another annotation list.
		for (Iterator<TokenAnnotations> iter = allTokenAnnotations.iterator(); iter.hasNext();) {
			TokenAnnotations tannots = iter.next();
			tannots.annotations.clear();
		}
	}

	/**
	 * Проходится по всем аннотациям; если какая-то аннотация лежит в пределах позиции какого-то токена, то добавляет эту
	 * аннотацию к списку аннотаций соответствующего токена.
	 * 
	 * @param annotations
	 *            Список всех аннотаций документа.
	 */
	public void annotations2Tokens(Vector<Annotation> annotations) {

		// Compares every token with every start annotation and adds both halves of each
		// overlapping pair. For a token spanning 10 to 15, spans 8-20, 11-14, 5-12 and 12-18 are
		// attached, while spans 15-20 and 5-10, which only touch an edge, match no branch.
		for (Iterator<TokenAnnotations> iter = allTokenAnnotations.iterator(); iter.hasNext();) {
			TokenAnnotations tannots = iter.next();
			for (Iterator<Annotation> it = annotations.iterator(); it.hasNext();) {
				Annotation annot = it.next();
				// Если это открывающий тэг(!!!)
				if (annot.isStart()) {
					// Если накрывается вся позиция
					if (annot.getPosition() <= tannots.start
					    && annot.getPairAnnotation()
					            .getPosition() >= tannots.stop
					    ||
					    // Наоборот
					    (annot.getPosition() >= tannots.start
					     && annot.getPairAnnotation()
					             .getPosition() <= tannots.stop)
					    ||
					    // Если только ИЗ НАЧАЛА
					    (annot.getPosition() < tannots.start
					     && annot.getPairAnnotation()
					             .getPosition() <= tannots.stop && annot.getPairAnnotation()
					                                                    .getPosition() > tannots.start)
					    ||
					    // Если ТОЛЬКО С КОНЦА
					    (annot.getPosition() >= tannots.start
					     && annot.getPosition() < tannots.stop && annot.getPairAnnotation()
					                                                   .getPosition() > tannots.stop)) {
						tannots.annotations.add(annot);
						tannots.annotations.add(annot.getPairAnnotation());
					}
				}
			}
		}

	}

	/**
	 * Проверка: Если токен-признак последнего слова предложения и цепочка этого же тэга продолжается, тогда "меняет"
	 * значение последнего токена на ложное.
	 */
	public void lastAudition() {
		// Stops one short of the end so that i + 1 always exists. If a sentence's last token and
		// the next token both have annotations and the first annotation in each set has the same
		// tag, the flag is cleared and print keeps the two sentences in one block.
		for (int i = 0; i < allTokenAnnotations.size() - 1; i++) {
			TokenAnnotations tokenA = allTokenAnnotations.get(i);
			if (tokenA.isLast() && !tokenA.annotations.isEmpty() && !allTokenAnnotations.get(i + 1).annotations.isEmpty()
			    && tokenA.annotations.first().getSign()
			                         .getTag()
			                         .equals(allTokenAnnotations.get(i + 1).annotations.first()
			                                                                           .getSign()
			                                                                           .getTag())) {
				tokenA.setLast(false);
			}
		}
	}

	/**
	 * Выводит данные о словах по процессированному документу: токен, его позиция, его аннотации.
	 */
	public void print() {

		// Each document starts its block in the main output with the header and a blank line.
		printer.println("-DOCSTART- -X- O O");
		printer.println();

		BufferedWriter tagPrinter = null;
		BufferedWriter tagPositionPrinter = null;

		String forTagPrinter = "";

		// minus holds the start offset of the current sentence's first token; it stays 0 until the
		// first sentence end, so positions in the first sentence are document offsets.
		boolean isStart = false;
		int minus = 0;
		int minusmulti = 0;
		for (TokenAnnotations tokenA : allTokenAnnotations) {

			// Начало нового предложения: позиции отсчитываются от его первого токена.
			if (isStart) {
				minus = tokenA.start;
				isStart = false;
			}

			// A token at 207 in a sentence starting at 200 is written as "7 ".
			positionPrinter.print(tokenA.start - minus + " ");
			printer.print(tokenA.token);

			if (tokenA.annotations.size() != 0) {
				// Each pair contributes two entries, so more than four means at least three pairs;
				// non-root annotations are then dropped. The loop runs over a copy because
				// removing from the set being iterated would make its iterator throw.
				if (tokenA.annotations.size() > 4) {
					TreeSet<Annotation> cloneAnnotations = new TreeSet<Annotation>(tokenA.annotations);
					for (Iterator<Annotation> iter1 = cloneAnnotations.iterator(); iter1.hasNext();) {
						Annotation annot = iter1.next();
						if (!signs.isRoot(annot.getSign()))
							tokenA.annotations.remove(annot);
					}
				}

				String preSign;
				forTagPrinter = tokenA.token;
				// Only start annotations produce labels: "B-" when the token begins exactly at the
				// annotation start, otherwise "I-". For a span 10-20, a token at 10 gets B-TAG and
				// a token at 14 gets I-TAG.
				for (Iterator<Annotation> iter2 = tokenA.annotations.iterator(); iter2.hasNext();) {
					Annotation annot = iter2.next();
					if (annot.isStart()) {
						preSign = " I-";
						if (tokenA.start == annot.getPosition())
							preSign = " B-";
						printer.print(preSign + annot.getSign()
						                             .getTag());
						forTagPrinter = forTagPrinter.concat(preSign + annot.getSign()
						                                                    .getTag());
					}
				}

				// With exactly one pair only one label has been printed, so " O" is added to keep
				// two labels after the token.
				if (tokenA.annotations.size() == 2) {
					printer.print(" O");
					forTagPrinter = forTagPrinter.concat(" O");
				}

				// Категория токена определяется по первой аннотации в TreeSet.
				if ((tagPrinter = printstreams.get(tokenA.annotations.first()
				                                                     .getSign()
				                                                     .getTag())) != null) {
					// The matching position writer uses the key with the "position" suffix set in
					// uploadPrintStreams.
					tagPositionPrinter = printstreams.get(tokenA.annotations.first()
					                                                         .getSign()
					                                                         .getTag()
					                                      + "position");
					try {
						// A token that begins at the first annotation's position opens a new
						// segment: a blank line in the tag file, a position line starting with 0,
						// and minusmulti reset. Later tokens are written relative to it, so a
						// token at 306 in a segment starting at 300 writes " 6".
						if (tokenA.start == tokenA.annotations.first()
						                                      .getPosition()) {
							tagPrinter.write("\n" + forTagPrinter + "\n");
							minusmulti = tokenA.start;
							tagPositionPrinter.write("\n0");
						} else {
							tagPositionPrinter.write(" " + (tokenA.start - minusmulti));
							tagPrinter.write(forTagPrinter + "\n");
						}
						// Flushed after every write, since the per-tag writers are closed only at
						// the end of main.
						tagPrinter.flush();
						tagPositionPrinter.flush();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A token without annotations gets the two labels "O O".
				printer.print(" O O");
			}

			printer.println();
			// At a sentence end both outputs get a blank line, and the next token's start becomes
			// the new base for positions.
			if (tokenA.isLast()) {
				printer.println();
				positionPrinter.println();
				isStart = true;
			}
		}

		printer.println();
	}

	/**
	 * Accepts file names ending in "." plus the extension; the default "doc" is always replaced by
	 * the constructor argument.
	 */
	public static class DocFileFilter implements FilenameFilter {

		String	extension	= "doc";

		public DocFileFilter(String extension) {
			this.extension = extension;
		}

		public boolean accept(File dir, String name) {
			return name.endsWith("." + extension);
		}
	}

	/**
	 * Возвращает список всех слов документа вместе с их разметкой.
	 * 
	 * @return the allTokenAnnotations
	 */
	public Vector<TokenAnnotations> getAllTokenAnnotations() {
		// Returns the field itself, so its contents change with the next call to process.
		return allTokenAnnotations;
	}

	/**
	 * Возвращает спиок всех аннотаций документа.
	 * 
	 * @return the annotations
	 */
	public Vector<Annotation> getAnnotations() {
		return annotations;
	}

	/**
	 * Логика программы.
	 * 
	 * Читает все doc файлы в данной директории, обрабатывает, в результате записывает данные в формате cmtal.
	 * 
	 * @param args
	 *            Директория документов, файл выборки, файл конфигурации, файл позиций.
	 */
	public static void main(String[] args) {

		try {
			File mainDir = new File(args[0]);
			// Arguments are used in order: documents directory, training output file,
			// configuration file, position output file.
			Configuration config = new Configuration(args[2], false);
			Annotation2CRF a2c = new Annotation2CRF(config, args[1], args[3]);
			// listFiles returns null when the path is not a readable directory, and the loop then
			// throws an exception caught below.
			File[] documents = mainDir.listFiles(new DocFileFilter("doc"));
			int cnt = 0;
			for (File doc : documents) {
				cnt++;
				// Progress is printed on every tenth document and on the last one.
				if (cnt % 10 == 0 || cnt == documents.length)
					System.out.println(cnt + "/" + documents.length);
				a2c.process(doc);
				a2c.print();
			}
			// The per-tag writers and both printers are shared by all documents, so they are
			// closed only after the loop.
			for (BufferedWriter bw : a2c.printstreams.values())
				bw.close();
			a2c.printer.close();
			a2c.positionPrinter.close();

		}
		catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (FileNotFoundException e) {
			System.err.println("The configuration file is not found.");
			System.err.println("The process is interrupted.");
		}
		catch (ScriptException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SignTree getSigns() {
		return signs;
	}

}
