/*
 * Adds two rule-based label columns to a token-per-line CRF training file built from annotated
 * documents. For each document, process rebuilds every sentence as a string whose character
 * offsets line up with token offsets read from a positions file. annotate then runs a fixed
 * sequence of regular-expression rules and word-list lookups over that string, giving each token
 * up to two RB_ labels: a parent label first, then one child label. The labels are stored on the
 * tokens as foregexp and soregexp and printed after the existing B-/I-/O columns. init and
 * uploadInnerPositions must run before process, since the list lookups and the sentence offsets
 * come from them.
 */
package deprecated;

import annotator.Annotation;
import annotator.Configuration;

import converter.Annotation2CRF;
import converter.TokenAnnotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import nlputils.HungarianGuesser;
import nlputils.Occurence;

import util.TAUtil;

public class ExtendedRegexpFeature {
	/**
	 * Each rule method refills this list before it calls regexpAnnotate. Entries are applied in
	 * list order, so a parent label such as hely or eljaras must come before its children, or the
	 * children fail the isParent check.
	 */
	private Vector<Map.Entry<String, Integer>> groupPositions = new Vector<Map.Entry<String, Integer>>(); // regexp csoportok indexei és a csoportok neve
	/**
	 * Holds the labels collected for each token of the sentence being processed, indexed like
	 * position. process replaces it for every sentence, and regexpAnnotate keeps each token to at
	 * most two entries.
	 */
	private Vector<Vector<String>> ouTagSignsVector = null;
	/**
	 * Created in init and used by matcher to find lemma-based occurrences of list entries.
	 */
	HungarianGuesser hungess = null;
	/**
	 * Word lists loaded by init and searched by matcher for country, settlement, city and
	 * crime-name labels.
	 */
	private Set<String> listCity;
	private Set<String> listCountry;
	private Set<String> listHunSettlement;
	private Set<String> listCrimes;
	/**
	 * Index of the next line of innerPositions to use. It is advanced once per sentence and is not
	 * reset between documents, so the sentences of all processed documents consume the lines in
	 * sequence.
	 */
	private int sentenceOrderNumber = 0;
	
	/**
	 * One vector of token offsets per line of the positions file.
	 */
	private Vector<Vector<Integer>> innerPositions = new Vector<Vector<Integer>>();

	/**
	 * When true, init starts sentenceOrderNumber at the current size of innerPositions instead of
	 * 0.
	 */
	private Boolean isMulti = false;
	private Configuration config = null;

	/**
	 * Every processed document is appended to this output, written in the configuration's
	 * encoding.
	 */
	PrintStream printer = null;
		
	/**
	 * The configuration is loaded first because the output stream's encoding comes from it. Any
	 * failure is only printed, so the object is still built, with the field that was not set left
	 * null.
	 */
	public ExtendedRegexpFeature(String extendedregexpfile, String configfile) {
		try {
			config = new Configuration(configfile, false);
			printer = new PrintStream(extendedregexpfile, config.getEncoding());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ScriptException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before process, because annotate needs the guesser and all four lists. The list
	 * files are read as ISO-8859-2 regardless of the configured encoding.
	 */
	private void init() {
		hungess = new HungarianGuesser(true, config.getSuffices());
		
		listCountry = TAUtil.readFileToSet(config.getOrszag(), "ISO-8859-2");
		listCrimes = TAUtil.readFileToSet(config.getBtkList(), "ISO-8859-2");
		listHunSettlement = TAUtil.readFileToSet(config.getTelepulesMO(), "ISO-8859-2");
		listCity = TAUtil.readFileToSet(config.getVaros(), "ISO-8859-2");

		if (isMulti)
			sentenceOrderNumber = innerPositions.size();
		else
			sentenceOrderNumber = 0;
	}
	
	/**
	 * Matches a criminal-code reference of the form "btk. N. § (X) bekezdésébe ütköző és ... (Y)
	 * bekezdés ... z) pontja szerint minősülő ... bűntett/vétség". Group 0 is the whole span.
	 * Group 1 is the number before §, group 3 the number in the first parentheses, group 4 the
	 * later number in slashes or parentheses, and group 5 the letter before "pontja". Group 2, the
	 * optional /letter inside group 1, gets no label.
	 */
	private void buncselekmenyRegexpLong(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add((new SimpleEntry<String, Integer>("buncslekmeny", 0))); 
		groupPositions.add((new SimpleEntry<String, Integer>("paragrafus", 1))); 
		groupPositions.add((new SimpleEntry<String, Integer>("bekezdesbe_utkozo", 3))); 
		groupPositions.add((new SimpleEntry<String, Integer>("bekezdes_minosulo", 4))); 
		groupPositions.add((new SimpleEntry<String, Integer>("pont", 5))); 
		regexpAnnotate("btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdésébe ütköző* és.*[\\/\\(]([0-9]+)[\\/\\)] bekezdés.*([a-z])[\\.\\)]/?\\)? pontja szerint ((minősülő?)|(b[uü]ntetend[oö\u0151]))" +
				".*((b[u\u00fc\u0171]ntett)|(vétség)|(btte))", sentence, position);
	}
	
	/**
	 * Same shape as buncselekmenyRegexpLong but without the point letter. Group 4 is the number in
	 * slashes or parentheses before "bekezdés ... szerint minősülő".
	 */
	private void buncselekmenyRegexpUtkozoMinosulo(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add((new SimpleEntry<String, Integer>("buncslekmeny", 0))); 
		groupPositions.add((new SimpleEntry<String, Integer>("paragrafus", 1))); 
		groupPositions.add((new SimpleEntry<String, Integer>("bekezdesbe_utkozo", 3))); 
		groupPositions.add((new SimpleEntry<String, Integer>("bekezdes_minosulo", 4))); 
		regexpAnnotate("btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdésébe ütköző* és.*[\\/\\(]([0-9]+)[\\/\\)] bekezdése?.*szerint minősülő?.*((b[u\u00fc\u0171]ntett)|(vétség)|(btte))", sentence, position);
	}
	
	/**
	 * Variant where a point letter (group 4) follows a single paragraph and the text continues
	 * "pontjába ütköző, és aszerint". Here the paragraph number may sit in parentheses or in
	 * slashes.
	 */
	private void buncselekmenyRegexpUtkozoAszerintMinosulo(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add((new SimpleEntry<String, Integer>("buncslekmeny", 0))); 
		groupPositions.add((new SimpleEntry<String, Integer>("paragrafus", 1))); 
		groupPositions.add((new SimpleEntry<String, Integer>("bekezdesbe_utkozo", 3))); 
		groupPositions.add((new SimpleEntry<String, Integer>("pont", 4))); 
		regexpAnnotate("btk\\. *([0-9]+(\\/[a-z])?)\\.? *§\\.? *[\\(/]([0-9]+)[\\)/] *bekezdés.*([a-z])[\\.\\)]/?\\)? pontjába ütköz[oö\u0151]\\,? és aszerint ((minősülő?)|(b[uü]ntetend[oö\u0151]))?.*((b[u\u00fc\u0171]ntett)|(vétség)|(btte))", sentence, position);
			
	}
	
	/**
	 * Variant reading "pontja szerint minősülő, és aszerint büntetendő". Besides the whole match
	 * and the section number, only the number in parentheses (group 3) and the point letter (group
	 * 4) are labelled.
	 */
	private void buncselekmenyRegexpMinosuloBuntetendo(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add((new SimpleEntry<String, Integer>("buncslekmeny", 0))); 
		groupPositions.add((new SimpleEntry<String, Integer>("paragrafus", 1))); 
		groupPositions.add((new SimpleEntry<String, Integer>("bekezdes_minosulo", 3))); 
		groupPositions.add((new SimpleEntry<String, Integer>("pont", 4)));
		regexpAnnotate("btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdés.*([a-z])[\\.\\)]/?\\)? pontja szerint min[oö\u0151]s\u00fcl[oö\u0151]\\,? és aszerint b[uü]ntetend[oö\u0151].*((b[u\u00fc\u0171]ntett)|(vétség)|(btte))", sentence, position);
	}

	/**
	 * Matches a four-digit year, a month written as a roman numeral, a number or an abbreviated
	 * name, then a dot and a day. Group 1 is the boundary before the date and gets no label, so
	 * datum starts at group 2. The month alternatives fill groups 5 to 19, which puts the day at
	 * group 20. Example: in "x 2010. márc. 5 y", group 3 is "2010", group 4 is "márc" and group 20
	 * is "5".
	 */
	private void date(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("datum", 2));
		groupPositions.add(new SimpleEntry<String, Integer>("ev", 3)); 
		groupPositions.add(new SimpleEntry<String, Integer>("honap", 4)); 
		groupPositions.add(new SimpleEntry<String, Integer>("nap", 20));
		regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9][0-9])\\.?\\s*(([ixv]{1,4})|([01]?[0-9])|((jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)))\\.\\s*([0-3]?[0-9]))(\\s|\\z|\\W)", sentence, position);
	}
	
	/**
	 * Same as date, but the day must carry -én, -án, -a or -i, and the suffix stays inside group
	 * 2.
	 */
	private void dateWithEnding(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("datum", 2)); 
		groupPositions.add(new SimpleEntry<String, Integer>("ev", 3)); 
		groupPositions.add(new SimpleEntry<String, Integer>("honap", 4)); 
		groupPositions.add(new SimpleEntry<String, Integer>("nap", 20));
		regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9][0-9])\\.?\\s*(([ixv]{1,4})|([01]?[0-9])|((jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)))\\.\\s*([0-3]?[0-9])((-én)|(-án)|(-a)|(-i)))(\\s|\\z|\\W)", sentence, position);
	}
	
	/**
	 * Full month names take groups 5 to 16, so the day is group 17. An optional dot after the day
	 * is included in the match.
	 */
	private void dateWithMonthsInFull(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("datum", 2)); 
		groupPositions.add(new SimpleEntry<String, Integer>("ev", 3)); 
		groupPositions.add(new SimpleEntry<String, Integer>("honap", 4)); 
		groupPositions.add(new SimpleEntry<String, Integer>("nap", 17));
		regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9][0-9])\\.?\\s*((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))\\s*([0-3]?[0-9])\\.?)(\\s|\\z|\\W)", sentence, position);
	}
	
	/**
	 * Requires "év" after the year, "hó" or "hónap" after the month, and "napja", "napján" or
	 * "napjától" after the day. The extra group 3 around the date shifts the year to group 4 and
	 * the month to group 5. The month alternatives take groups 6 to 20 and the hó part takes 21 to
	 * 24, so the day is group 25.
	 */
	private void datePlusDatewords(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("datum", 2)); 
		groupPositions.add(new SimpleEntry<String, Integer>("ev", 4)); 
		groupPositions.add(new SimpleEntry<String, Integer>("honap", 5)); 
		groupPositions.add(new SimpleEntry<String, Integer>("nap", 25));
		regexpAnnotate("(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])\\.?\\s*év\\s*(([ixv]{1,4})|([01]?[0-9])|((jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)))\\.(\\s*((hó)|(hónap)))\\s*([0-3]?[0-9])\\.?)(\\snap((ja)|(ján)|(jától))))(\\s|\\z|\\W)", sentence, position);
	}
	
	/**
	 * Like datePlusDatewords, but with full month names (groups 6 to 17) and with the napja suffix
	 * optional. The hó part takes groups 18 to 21, so the day is group 22.
	 */
	private void datePlusDatewordsWithMonthsInFull(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("datum", 2)); 
		groupPositions.add(new SimpleEntry<String, Integer>("ev", 4)); 
		groupPositions.add(new SimpleEntry<String, Integer>("honap", 5)); 
		groupPositions.add(new SimpleEntry<String, Integer>("nap", 22));
		regexpAnnotate("(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])\\.?\\s*év\\s*((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))(\\s*((hó)|(hónap)))\\s*([0-3]?[0-9])\\.?)(\\snap((ja)|(ján)|(jától))?))(\\s|\\z|\\W)", sentence, position);
	}
	
	/**
	 * Matches a year and month with no day. Group 4 is the year and group 5 an optional "év".
	 * Group 6 is the month: a roman or plain number ending in a dot, or a full month name followed
	 * by "ától", "jától" or "étől".
	 */
	private void shortDate(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("datum", 2)); 
		groupPositions.add(new SimpleEntry<String, Integer>("ev", 4)); 
		groupPositions.add(new SimpleEntry<String, Integer>("honap", 6));
		regexpAnnotate("(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])\\.?([ \t]*év)?)[ \t]*(([ixv]{1,4}\\.)|([01]?[0-9]\\.)|((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))((j?ától)|(étől))))(\\s|\\z|\\W)", sentence, position);
	}
	
	/**
	 * Address made of a city, a roman-numeral district with "ker." or "kerület", a street of one
	 * or more words, a street type from a fixed list, and a house number. The seventeen
	 * street-type alternatives fill groups 11 to 27, so the house number, with its optional /x or
	 * -x part, is group 28. Example: "budapest, v. ker. fő utca 12" gives group 2 "budapest",
	 * group 4 "v", group 6 "fő" and group 28 "12".
	 */
	private void placeWithoutZipWithDistrict(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("hely", 1)); 
		groupPositions.add(new SimpleEntry<String, Integer>("kerulet", 4));
		groupPositions.add(new SimpleEntry<String, Integer>("varos", 2));  
		groupPositions.add(new SimpleEntry<String, Integer>("utca", 6)); 
		groupPositions.add(new SimpleEntry<String, Integer>("hazszam", 28));
		regexpAnnotate("(([a-záéíóöőúüű]+)([\\, ]+([ivx]+)\\.?[ \\t]*ker\\.?(ület)?,?)[ \\t]*(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \\t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \\t]*([0-9]+([/-][a-z0-9])?)(\\.)?)", sentence, position);
	
	}
	
	/**
	 * Shortest address form: city, comma, street, type and number, with the whole match as the
	 * hely label. The street-type alternatives take groups 7 to 23, so the house number is group
	 * 24.
	 */
	private void placeWithoutZipAndDistrict(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("hely", 0));
		groupPositions.add(new SimpleEntry<String, Integer>("varos", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("utca", 2));
		groupPositions.add(new SimpleEntry<String, Integer>("hazszam", 24));
		regexpAnnotate("([a-záéíóöőúüű]+)\\,[\\t ]+(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \\t]+((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \\t]*([0-9]+([/-][a-z0-9])?)(\\.)?", sentence, position);
	}
	
	/**
	 * Group 1 is a four-digit postcode not starting with 0, group 2 the city, and group 3 the
	 * roman-numeral district before "ker." or "kerület". The street is group 7, the street types
	 * fill groups 12 to 28, and the house number is group 29.
	 */
	private void placeWithDistrict(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("hely", 0));
		groupPositions.add(new SimpleEntry<String, Integer>("iranyitoSzam", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("varos", 2));
		groupPositions.add(new SimpleEntry<String, Integer>("kerulet", 3));
		groupPositions.add(new SimpleEntry<String, Integer>("utca", 7));
		groupPositions.add(new SimpleEntry<String, Integer>("hazszam", 29));
		regexpAnnotate("([1-9][0-9]{3}),?[\\t ]*([a-záéíóöőúüű]+),?[\\t ]*([ivx]+)\\.?[ \\t]*((ker\\.)|(kerület))\\,?[ \\t]*(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+))*)\\.?[ \\t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?", sentence, position);
	}
	
	/**
	 * Group 1 spans the whole address. Group 2 is the postcode with its trailing comma or spaces,
	 * so the bare postcode is group 3. The street types take groups 10 to 26, which puts the house
	 * number at group 27.
	 */
	private void placeWithoutDistrict(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("hely", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("iranyitoSzam", 3));
		groupPositions.add(new SimpleEntry<String, Integer>("varos", 4));
		groupPositions.add(new SimpleEntry<String, Integer>("utca", 5));
		groupPositions.add(new SimpleEntry<String, Integer>("hazszam", 27));
		regexpAnnotate("((([1-9][0-9]{3})[\\, ]*)([a-záéíóöőúüű]+)[\\, ]+(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?)",sentence, position);
	}
	
	/**
	 * Matches a two-word name preceded by fk., dr., ifj., id. or özv. and followed by an
	 * abbreviation from a fixed list such as "s.k." or "r. őrgy". Group 1 covers the prefix and
	 * both words. The prefix alternatives are groups 4 to 8 inside group 3, so the two words are
	 * groups 9 and 10. The trailing abbreviation is required for a match but gets no label.
	 */
	private  void nameSuffixWithPref(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("szemelynev", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("elotag", 3));
		groupPositions.add(new SimpleEntry<String, Integer>("vezeteknev", 9));
		groupPositions.add(new SimpleEntry<String, Integer>("keresztnev", 10));
		regexpAnnotate("((((fk)|(dr)|(ifj)|(id)|(özv))\\.[\n \t]*)([a-záéíóöőúüű]+) ([a-záéíóöőúüű]+))[\n \t]*((s\\.? ?k\\.)|(p\\.? ?hdgy)|(r\\. ?hdgy)|(r\\. ?szds)|(és tsa\\.)|(p\\. ?tzls)|(p\\.? ?szds)|(r\\.? ?tzls)|(r\\.? ?őrgy)|(r\\.? ?őrnagy)|(r\\.alezredes))", sentence, position);
	}
	
	/**
	 * Same trailing-abbreviation rule with no leading prefix. Any two lowercase words before the
	 * abbreviation are labelled, as groups 2 and 3.
	 */
	private void nameSuffixWithoutPref(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("szemelynev", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("vezeteknev", 2));
		groupPositions.add(new SimpleEntry<String, Integer>("keresztnev", 3));
		regexpAnnotate("(([a-záéíóöőúüű]+) ([a-záéíóöőúüű]+))[\n \t]*((s\\.? ?k\\.)|(p\\.? ?hdgy)|(r\\. ?hdgy)|(r\\. ?szds)|(és tsa\\.)|(p\\. ?tzls)|(p\\.? ?szds)|(r\\.? ?tzls)|(r\\.? ?őrgy)|(r\\.? ?őrnagy)|(r\\.alezredes))", sentence, position);
	}
	
	/**
	 * Matches a name that follows a label such as "név:", "an:" or "tanuként:" and a prefix
	 * abbreviation. The thirteen label alternatives are groups 3 to 15, and group 16 spans the
	 * prefix and the name. Group 17 is the prefix alternation, with groups 18 to 22 inside it, so
	 * the two words are groups 23 and 24.
	 */
	private  void namePrefixWithPref(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("szemelynev", 16));
		groupPositions.add(new SimpleEntry<String, Integer>("elotag", 17));
		groupPositions.add(new SimpleEntry<String, Integer>("vezeteknev", 23));
		groupPositions.add(new SimpleEntry<String, Integer>("keresztnev", 24));
		regexpAnnotate("(((min.)|(min)|(minősítette)|(an)|(an\\.)|(ea\\.)|(ea)|(anyja neve)|(előadó)|(vádlottként)|(védőként)|(tanuként)|(név))[\n \t]*:[ \t]*)(((fk)|(dr)|(ifj)|(id)|(özv))\\.[ \t]*([a-záéíóöőúüű]+) ([a-záÁéíóöőúüű]+))", sentence, position);
	}
	
	/**
	 * Same label list with no prefix. The first word may contain hyphens, and the two words are
	 * groups 17 and 18.
	 */
	private void namePrefixWithoutPref(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("szemelynev", 16));
		groupPositions.add(new SimpleEntry<String, Integer>("vezeteknev", 17));
		groupPositions.add(new SimpleEntry<String, Integer>("keresztnev", 18));
		regexpAnnotate("(((min.)|(min)|(minősítette)|(an)|(an\\.)|(ea\\.)|(ea)|(anyja neve)|(előadó)|(vádlottként)|(védőként)|(tanuként)|(név))[\n \t]*:[\n \t]*)(([a-záéíóöőúüű\\-]+) ([a-záÁéíóöőúüű]+))", sentence, position);
	}
	
	/**
	 * Matches digit groups separated by -, / or space: an optional two- or three-digit leading
	 * group, a one- or two-digit group 2, and a group 3 of at least two further digit groups.
	 * Example: "12/34-56-78" gives group 2 "34" and group 3 "56-78", with the whole string in
	 * group 0.
	 */
	private void phone(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("telefonszam", 0));
		groupPositions.add(new SimpleEntry<String, Integer>("korzetkod", 2));
		groupPositions.add(new SimpleEntry<String, Integer>("hivoszam", 3));
		regexpAnnotate("([0-9]{2,3}[-/ ])?([0-9]{1,2})[-/ ](([0-9]{2,}[-/ ])+[0-9]{2,})", sentence, position);
	}
	
	/**
	 * Any run of non-whitespace characters around an @ sign counts as the address.
	 */
	private void email(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("emailcim", 0));
		regexpAnnotate("\\S+@\\S+", sentence, position);
	}
	
	/**
	 * Both entries use group 1: the parent label eljaras lands on the tokens first, and the child
	 * label then passes the isParent check in the same pass. The pattern is lowercase because
	 * regexpAnnotate matches the lowercased sentence. process puts a line break before each field
	 * marker, so the field text ends at the line end.
	 */
	private void sajatszam(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_sajatszam", 1));
		regexpAnnotate("sajszam: (.+)[^\\n]", sentence, position);
	}
	
	/**
	 * This method and the five that follow use the sajatszam scheme, each for the text after its
	 * own field marker.
	 */
	private void minosites(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_minosites", 1));
		regexpAnnotate("minosites: (.+)", sentence, position);
	}
	
	private void kulneve(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_kuldo_neve", 1));
		regexpAnnotate("kulneve: (.+)", sentence, position);
	}
	
	private void kulszam(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_kuldo_szama", 1));
		regexpAnnotate("kulszam: (.+)", sentence, position);
	}
	
	private void eljneve(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_eljaro_neve", 1));
		regexpAnnotate("eljneve: (.+)", sentence, position);
	}
	
	private void eljszam(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_eljaro_szama", 1));
		regexpAnnotate("eljszam: (.+)", sentence, position);
	}
	
	private void jelleg(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras", 1));
		groupPositions.add(new SimpleEntry<String, Integer>("eljaras_jelleg", 1));
		regexpAnnotate("jelleg: (.+)", sentence, position);
	}

	/**
	 * Labels the rest of the "buncsel:" line with buncslekmeny alone, the same parent label the
	 * criminal-code rules use.
	 */
	private void bncs(String sentence, int[] position) {
		groupPositions.clear();
		groupPositions.add(new SimpleEntry<String, Integer>("buncslekmeny", 1));
		regexpAnnotate("buncsel: (.+)", sentence, position);
	}
	
	/**
	 * Labels the tokens covered by each lemma-based occurrence of a list entry, found through
	 * hungess, with both labels of tagHierarchy, parent first. A label the token already has is
	 * skipped, and unlike regexpAnnotate there is no isParent check. Token i counts as covered
	 * when the occurrence starts exactly at position[i], starts earlier and ends at or after
	 * position[i+1]-1, or starts inside the token and ends at or before position[i+1]-1. Example
	 * with position {0, 6, 12} and an occurrence from 6 to 11: token 0 is rejected (starts at 6,
	 * ends past 5), token 1 accepted.
	 */
	private void matcher(Set<String> list, String[] tagHierarchy, String sentence, int[] position) {
		for (String listElement : list) {
			Vector<Occurence> occurences = hungess.signAllOccurancesByLemma(listElement, sentence);
			for (Occurence occurence : occurences) {
				int startPos = occurence.start;
				int stopPos = occurence.end;
				boolean cross = false;
				for (int i = 0; i < position.length - 1; i++) {
					if (!(startPos < position[i] && stopPos < position[i + 1] - 1) && !(startPos > position[i] && stopPos > position[i + 1] - 1)) {
						// Once an occurrence reaches a token that already holds two labels, cross
						// skips its remaining covered tokens. It is cleared at the token whose end
						// offset, position[i+1]-1, equals the occurrence's end.
						if (cross) { 
							if (stopPos == position[i + 1] - 1)
								cross = false;
							continue;
						}
						if (ouTagSignsVector.get(i).size() >= 2)
							cross = true;
						else { 
							if (!ouTagSignsVector.get(i).contains("RB_" + tagHierarchy[0]))
								ouTagSignsVector.get(i).add("RB_" + tagHierarchy[0]);
							if (!ouTagSignsVector.get(i).contains("RB_" + tagHierarchy[1]))
								ouTagSignsVector.get(i).add("RB_" + tagHierarchy[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * For each match and each groupPositions entry, marks token i when its start offset
	 * position[i] lies in the group's half-open span [start, end). A token with no labels takes
	 * the group's label. A token with one label takes it only if the config's signs make the
	 * existing label, without "RB_", its parent. A token with two labels is skipped. A group that
	 * did not take part in the match reports -1 for both ends, so it marks no token at a
	 * non-negative offset. Example: with position {0, 4, 9} and span 4..12, tokens 1 and 2 are
	 * labelled.
	 */
	private void regexpAnnotate(String regexp, String sentence, int[] position) {
		Pattern pattern = Pattern.compile(regexp);
		// Lowercasing lets the patterns be written in lowercase only. The match offsets are
		// compared directly with position, so lowercasing must keep the text's length.
		Matcher matcher = pattern.matcher(sentence.toLowerCase());
		
		while (matcher.find()) {
			for (Map.Entry<String, Integer> gp : groupPositions) {
				int startPos = matcher.start(gp.getValue());
				int stopPos = matcher.end(gp.getValue());

				for (int i = 0; i < position.length; i++) {
					if (ouTagSignsVector.get(i).size() >= 2)
						continue;
					if (startPos <= position[i] && stopPos > position[i]) {
						if (ouTagSignsVector.get(i).size() == 1) {
							if (config.getSigns().isParent(ouTagSignsVector.get(i).firstElement().replace("RB_", ""), gp.getKey()))
								ouTagSignsVector.get(i).add("RB_" + gp.getKey());
						} else
							ouTagSignsVector.get(i).add("RB_" + gp.getKey());
					}
				}
			}
		}
	}

	/**
	 * Reads one sentence per line, as whitespace-separated integers giving each token's start
	 * offset within the rebuilt sentence string, and appends them in file order. A token that is
	 * not a number throws NumberFormatException, which is not caught here. A missing or unreadable
	 * file is only reported, and the lines read so far are kept.
	 */
	private void uploadInnerPositions( String filename ){
		try {
			BufferedReader read = new BufferedReader( new FileReader( filename ));
			String line = "";
			StringTokenizer st = null;
			while ((line = read.readLine()) != null) {
				st = new StringTokenizer(line);
				Vector<Integer> pos = new Vector<Integer>();
				while (st.hasMoreTokens())
					pos.add(Integer.parseInt(st.nextToken()));
				innerPositions.add(pos);
			}
			read.close();
			
		} catch (FileNotFoundException e) {
			System.err.println("The position file is not found.");
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("Error with I/O while reading position file.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the rules in a fixed order against the shared ouTagSignsVector. A token keeps at most
	 * two labels, and the second must pass the isParent check, so the first rule to label a token
	 * mostly decides its labels. Moving a rule earlier can therefore change results; for instance,
	 * dateWithEnding runs before date.
	 */
	private void annotate(String sentence, int[] position) {
		sajatszam(sentence, position);
		minosites(sentence, position);
		kulneve(sentence, position);
		kulszam(sentence, position);
		bncs(sentence, position); 
		eljneve(sentence, position);
		eljszam(sentence, position);
		jelleg(sentence, position);
		
		buncselekmenyRegexpLong(sentence, position);
		buncselekmenyRegexpUtkozoMinosulo(sentence, position);
		buncselekmenyRegexpUtkozoAszerintMinosulo(sentence, position);
		buncselekmenyRegexpMinosuloBuntetendo(sentence, position);
		// Crime-list entries get the same parent label as the code references, plus a child label.
		matcher(listCrimes, new String[]{"buncslekmeny", "buncselekmeny_megnevezes"}, sentence, position);
		
		dateWithEnding(sentence, position);
		date(sentence, position);
		dateWithMonthsInFull(sentence, position);
		datePlusDatewords(sentence, position);
		datePlusDatewordsWithMonthsInFull(sentence, position);
		shortDate(sentence, position);
		
		phone(sentence, position);
		email(sentence, position);
		
		nameSuffixWithPref(sentence, position);
		nameSuffixWithoutPref(sentence, position);
		namePrefixWithPref(sentence, position);
		namePrefixWithoutPref(sentence, position);
		
		placeWithDistrict(sentence, position);
		placeWithoutDistrict(sentence, position);
		placeWithoutZipWithDistrict(sentence, position);
		placeWithoutZipAndDistrict(sentence, position);

		// The settlement and city lists both give the varos child label under hely.
		matcher(listCountry, new String[]{"hely", "orszag"}, sentence, position);
		matcher(listHunSettlement, new String[]{"hely", "varos"}, sentence, position);
		matcher(listCity, new String[]{"hely", "varos"}, sentence, position);
	}
	
	/**
	 * Rebuilds each sentence of doc from its tokens, labels it, and stores the labels on the
	 * tokens, then writes every token of the document to printer. Each sentence takes the next
	 * line of innerPositions, so that line must have exactly as many offsets as the sentence has
	 * tokens.
	 */
	public void process(String doc) {
		printer.println("-DOCSTART- -X- O O");
		printer.println();

		// a2c loads doc's tokens with their annotations. getAllTokenAnnotations holds the whole
		// document in order, and a token for which isLast holds ends a sentence here.
		Annotation2CRF a2c = new Annotation2CRF(config, "ez nem is kell");
		a2c.process(new File(doc));
		TokenAnnotations tokenA=null;
		
		int cnt= 0;
		int wcnt = 0;
		// Document offset of the current sentence's first token, subtracted so that sentence
		// offsets start at 0.
		int minus = 0;
		String sentence = "";

		while(cnt < a2c.getAllTokenAnnotations().size()) {
			int[] position = new int[innerPositions.get(sentenceOrderNumber).size()];
			Vector<TokenAnnotations> tas= new Vector<TokenAnnotations>();
		
			do {
				position[wcnt] = innerPositions.get( sentenceOrderNumber ).get(wcnt);
				tokenA = a2c.getAllTokenAnnotations().get(cnt++);
				tas.add(tokenA);
				sentence += tokenA.getToken();
				if (wcnt < (position.length - 1)) {
					// Pads with spaces up to the next token's document offset minus minus, so each
					// token sits at its own offset relative to the sentence start. Example: tokens
					// "a" at 100 and "b" at 103, with minus 100, give "a  b". The last token gets
					// no padding, which also keeps the read within the document's tokens.
					while (sentence.length() < a2c.getAllTokenAnnotations().get(cnt).start - minus) {
						sentence += " ";
					}
				}
				wcnt++;
			} while (!tokenA.isLast());
			
			// Each replacement swaps the preceding space for a line break. The length, and with it
			// every offset, stays the same, while (.+) in the field patterns now stops before the
			// next marker.
			sentence = sentence.replace(" SAJSZAM", "\nSAJSZAM");
			sentence = sentence.replace(" REGISZAM", "\nREGISZAM");
			sentence = sentence.replace(" MINOSITES", "\nMINOSITES");
			sentence = sentence.replace(" KULNEVE", "\nKULNEVE");
			sentence = sentence.replace(" KULSZAM", "\nKULSZAM");
			sentence = sentence.replace(" ELJNEVE", "\nELJNEVE");
			sentence = sentence.replace(" ELJSZAM", "\nELJSZAM");
			sentence = sentence.replace(" JELLEG", "\nJELLEG");
			sentence = sentence.replace(" BUNCSEL", "\nBUNCSEL");
			sentence = sentence.replace(" ERKMOD", "\nERKMOD");
			sentence = sentence.replace(" FDOKDAT", "\nFDOKDAT");
			sentence = sentence.replace(" KESZITO", "\nKESZITO");
			sentence = sentence.replace(" MODDAT", "\nMODDAT");
			sentence = sentence.replace(" MODOSITO", "\nMODOSITO");
			sentence = sentence.replace(" DOKTIP", "\nDOKTIP");
			sentence = sentence.replace(" MUTATO", "\nMUTATO");
			
			// The next sentence's offsets are measured from its first token.
			if (cnt < a2c.getAllTokenAnnotations().size()) {
				minus = a2c.getAllTokenAnnotations().get(cnt).start;
			}
		
			// One empty label list per token of this sentence.
			ouTagSignsVector = new Vector<Vector<String>>();

			for (int i = 0; i < wcnt; i++)
				ouTagSignsVector.add(new Vector<String>());
			
			annotate(sentence, position);
		
			// Labels are stored only for tokens with one or two entries: the first goes to
			// foregexp and the second to soregexp.
			for (int i = 0; i < wcnt; i++) {
				if (ouTagSignsVector.get(i).size() == 1) {
					tas.get(i).setForegexp(ouTagSignsVector.get(i).get(0));
				} else if (ouTagSignsVector.get(i).size() == 2) {
					tas.get(i).setForegexp(ouTagSignsVector.get(i).get(0));
					tas.get(i).setSoregexp(ouTagSignsVector.get(i).get(1));
				}
			}
			
			sentence = "";
			wcnt = 0;
			sentenceOrderNumber++;
		}

		a2c.lastAudition();	
		for(TokenAnnotations ta: a2c.getAllTokenAnnotations()){
			printer.print(ta.getToken());
			if (ta.getAnnotations().size() != 0) {
				// Tokens with more than four annotations keep only those whose sign is a root.
				// Iterating a copy lets the original set be changed inside the loop without a
				// ConcurrentModificationException.
				if (ta.getAnnotations().size() > 4) {
					TreeSet<Annotation> cloneAnnotations = new TreeSet<Annotation>(ta.getAnnotations());
					for (Annotation annot : cloneAnnotations) {
						if (! a2c.getSigns().isRoot(annot.getSign()))
							ta.getAnnotations().remove(annot);
					}
				}

				for (Annotation annot : ta.getAnnotations()) {
					// For each annotation where isStart holds, B- is printed when its position
					// equals the token's start, and I- otherwise.
					if (annot.isStart()) {
						String preSign = " I-";
						if (ta.start == annot.getPosition()) {
							preSign = " B-";
						}
						printer.print(preSign + annot.getSign().getTag());
					}
				}
				// A token with exactly two annotations gets an extra O column, and a token with
				// none gets two at the else branch.
				if (ta.getAnnotations().size() == 2)
					printer.print(" O");
			} else {
				printer.print(" O O");
			}
			
			// The last two columns are the rule labels set during the sentence loop.
			printer.println(" " + ta.getForegexp() + " " + ta.getSoregexp());
		
			// A line holding a single space closes each sentence, and an empty line closes the
			// document.
			if (ta.isLast())
				printer.println(" ");
		}
		printer.println();

	}

	
	/**
	 * @param args
	 * 0:input dir
	 * 1:input positions file
	 * 2:output file
	 * 3:config file
	 */
	public static void main(String[] args) throws Exception {
		// args[2] is the output file and args[3] the configuration. init must follow construction
		// because it reads the configuration, and the positions file is loaded once for all
		// documents.
		ExtendedRegexpFeature erf = new ExtendedRegexpFeature( args[2], args[3]);
		erf.init();
		erf.uploadInnerPositions( args[1] );
		
		File mainDir = new File( args[0] );
		// Only files accepted by DocFileFilter with "doc" are processed, in the order listFiles
		// returns them. That order must match the order of sentences in the positions file.
		File[] documents = mainDir.listFiles( new Annotation2CRF.DocFileFilter("doc") );
		
		int cnt = 0;
		for( File doc : documents ) {
			// Progress is printed every tenth document and after the last one.
			if (++cnt % 10 == 0 || cnt == documents.length)
				System.out.println(cnt + "/" + documents.length);
			erf.process( doc.getAbsolutePath() );
		}
	}
}
