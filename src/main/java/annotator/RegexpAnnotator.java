/*
 * Finds candidate annotations in a document's text, such as dates, places, names, phone numbers,
 * e-mails, procedure header fields and criminal-code references, using regular expressions and
 * word lists. It keeps them as rule-based nominees, each a span with a Sign, and resolves nesting
 * and overlap between them against the SignTree. Each extractor fills the shared positions vector
 * with (tag, capture group) pairs and calls regexpAnnotate, which matches the lowercased text,
 * turns the groups into nominees through addNewRBNominee and clears positions. The matcher method
 * does the same for list entries, using HungarianGuesser to find inflected occurrences. annotate()
 * runs every extractor in a fixed order, and annotate(String[]) runs chosen groups by reflection
 * from the table uploadMethods builds.
 */
package annotator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nlputils.HungarianGuesser;
import nlputils.Occurence;

public class RegexpAnnotator {

	/**
	 * Tag hierarchy used to look up a tag's Sign and to ask whether a sign is a root or the parent
	 * of another; both nominee-placing methods decide on these answers.
	 */
	private SignTree signs;
	/**
	 * Text being annotated. The constructor without a document leaves it null, so setNewDocument
	 * must be called before any extractor runs.
	 */
	private String doc;
	
	/**
	 * Settlement names, tagged as both hely and varos by matcher.
	 */
	private Set<String> varos;
	/**
	 * Country names: matcher tags them hely and orszag, and regexpAnnotate uses them to spot a
	 * country just before a hely match.
	 */
	private Set<String> orszag;
	private Set<String> telepulesMO;
	/**
	 * Crime names: matcher tags their occurrences, and regexpAnnotate searches crime matches for
	 * them once the header crime field is done.
	 */
	private Set<String> btk;
	
	/**
	 * Maps a group name accepted by annotate(String[]) to the calls it stands for; filled once by
	 * uploadMethods in the constructor.
	 */
	private Map<String, MethodParams[]> methods = new HashMap<String, MethodParams[]>();

	private HungarianGuesser hungess=null;

	/**
	 * Set by bncs and read by regexpAnnotate: once true, spans are refined to token boundaries
	 * (except dates) and crime matches get a name lookup. setNewDocument does not reset it.
	 */
	private boolean headerBuncselDone;
	/**
	 * Scratch list shared by all extractors: each one appends its (tag, group) pairs and
	 * regexpAnnotate empties it, so one extractor call must finish before the next starts adding.
	 */
	private Vector<GroupTag> positions=new Vector<GroupTag>();
	
	// szabaly alapu (regexp es listas) jelolesek
	private Vector<Nominee> possibleRBNotations=new Vector<Nominee>();
	// CRF alapu jelolesek
	private Vector<Nominee> possibleCRFNotations=new Vector<Nominee>();
	
	/**
	 * uploadMethods runs after the four word lists are stored, because the matcher entries it
	 * builds hold these set references.
	 */
	public RegexpAnnotator(String doc, String sufficesPath, SignTree signs, Set<String> orszag, Set<String> varos, Set<String> telepulesMO, Set<String> btk)
	{
		this.orszag=orszag;
		this.varos=varos;
		this.telepulesMO=telepulesMO;
		this.btk=btk;
		
		this.doc=doc;
		this.possibleRBNotations.clear();
		this.possibleCRFNotations.clear();
		this.headerBuncselDone=false;

		hungess=new HungarianGuesser(true, sufficesPath);
		uploadMethods();
		this.signs=signs;
	}
	
	/**
	 * Same setup as the other constructor but without a text; doc stays null until setNewDocument.
	 */
	public RegexpAnnotator(String sufficesPath, SignTree signs, Set<String> orszag, Set<String> varos, Set<String> telepulesMO, Set<String> btk)
	{
		this.orszag=orszag;
		this.varos=varos;
		this.telepulesMO=telepulesMO;
		this.btk=btk;
		
		this.possibleRBNotations.clear();
		this.possibleCRFNotations.clear();
		this.headerBuncselDone=false;

		hungess=new HungarianGuesser(true, sufficesPath);
		uploadMethods();
		this.signs=signs;
	}

	/**
	 * Groups: 1 is the paragraph number with an optional "/letter" (group 2), 3 the paragraph
	 * number before "bekezdésébe ütköző", 4 the qualifying paragraph, 5 the point letter; group 0,
	 * the whole match, is the crime. Literals are lowercase because regexpAnnotate matches the
	 * lowercased text.
	 */
	public void buncselekmenyRegexpLong()
	{
		positions.add(new GroupTag("buncslekmeny",0));
		positions.add(new GroupTag("paragrafus",	1));
		positions.add(new GroupTag("bekezdesbe_utkozo",3));
		positions.add(new GroupTag("bekezdes_minosulo",4));
		positions.add(new GroupTag("pont",							5));
		regexpAnnotate("btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdésébe ütköző* és.*[\\/\\(]([0-9]+)[\\/\\)] bekezdés.*([a-z])[\\.\\)]/?\\)? pontja szerint ((minősülő?)|(b[uü]ntetend[oöő])).*((b[uüű]ntett)|(vétség)|(btte))",positions,doc);
	}
	
	/**
	 * Same layout as buncselekmenyRegexpLong without the point letter: group 1 paragraph, 3
	 * violated paragraph, 4 qualifying paragraph.
	 */
	public void buncselekmenyRegexpUtkozoMinosulo()
	{
		positions.add(new GroupTag("buncslekmeny",0));
		positions.add(new GroupTag("paragrafus",	1));
		positions.add(new GroupTag("bekezdesbe_utkozo",3));
		positions.add(new GroupTag("bekezdes_minosulo",4));
		regexpAnnotate("btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdésébe ütköző* és.*[\\/\\(]([0-9]+)[\\/\\)] bekezdése?.*szerint minősülő?.*((b[uüű]ntett)|(vétség)|(btte))",positions,doc);
	}
	
	/**
	 * Here group 3 is the paragraph violated and group 4 the point letter before "pontjába
	 * ütköző".
	 */
	public void buncselekmenyRegexpUtkozoAszerintMinosulo()
	{
		positions.add(new GroupTag("buncslekmeny",0));
		positions.add(new GroupTag("paragrafus",1));
		positions.add(new GroupTag("bekezdesbe_utkozo",3));
		positions.add(new GroupTag("pont",4));
		regexpAnnotate("btk\\. *([0-9]+(\\/[a-z])?)\\.? *§\\.? *[\\(/]([0-9]+)[\\)/] *bekezdés.*([a-z])[\\.\\)]/?\\)? pontjába ütköz[oöő]\\,? és aszerint ((minősülő?)|(b[uü]ntetend[oöő]))?.*((b[uüű]ntett)|(vétség)|(btte))",positions,doc);
	}
	

	/**
	 * Group 3 is tagged as the qualifying paragraph and group 4 as the point letter before "pontja
	 * szerint minősülő".
	 */
	public void buncselekmenyRegexpMinosuloBuntetendo()
	{
		positions.add(new GroupTag("buncslekmeny",0));
		positions.add(new GroupTag("paragrafus",1));
		positions.add(new GroupTag("bekezdes_minosulo",3));
		positions.add(new GroupTag("pont",4));
		regexpAnnotate("btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdés.*([a-z])[\\.\\)]/?\\)? pontja szerint min[oöő]sül[oöő]\\,? és aszerint b[uü]ntetend[oöő].*((b[uüű]ntett)|(vétség)|(btte))",positions,doc);
	}
	
	/**
	 * Group 1 eats one boundary character, so group 2 is the date proper and group 3 the year. For
	 * example "2010. évben" gives datum "2010. évben" and ev "2010".
	 */
	public void dateYearOnly()
	{
		positions.add(new GroupTag("datum",2));
		positions.add(new GroupTag("ev",	3));
		regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9]{2})(-as|-es|-os|-ös)?[\\.\\s]+(év)(ben|i|re|hez|nek|vel|et)?)(\\s|\\z|\\W)",positions,doc);
	}
  
	/**
	 * Group 3 wraps the year part, so the year is group 4. The month alternation is group 9, since
	 * group 8 also wraps the month's suffixes; group 10 is the roman numeral branch inside it.
	 */
	public void dateYearAndMonth()
	{
		positions.add(new GroupTag("datum",	2));
		positions.add(new GroupTag("ev",	4));
		positions.add(new GroupTag("honap",	9));
		regexpAnnotate("(\\s|\\b|\\A|\\W)((([12][90][0-9]{2})(-as|-es|-os|-ös)?[\\.\\s]+(év(i)?\\s+)?)((([ixv]{1,4})|([01]?[0-9])|(jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)|(január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))[\\.\\s]+(hó(nap)?)?((j?á?tól)|(j?é?től)|(j?é?ben)|(j?á?ban)|(i)|(j?(e|a))|(j?(é|á)?ig)|(r(e|a))|(j?(á|é)?t))?))(\\s|\\z|\\W)",positions,doc);
	}
  
	/**
	 * Counted groups: 3 year, 4 suffix, 5 and 6 "év(i)", 7 month alternation, 8 roman, 9 numeric,
	 * 10 to 33 the 24 month names, 34 and 35 "hó(nap)", so the day is group 36.
	 */
	public void dateFull()
	{
		positions.add(new GroupTag("datum",	2));
		positions.add(new GroupTag("ev",	3));
		positions.add(new GroupTag("honap",	7));
		positions.add(new GroupTag("nap", 	36));
		regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9]{2})(-as|-es|-os|-ös)?[\\.\\s]+(év(i)?)?\\s*(([ixv]{1,4})|([01]?[0-9])|(jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)|(január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))[\\.\\s]+(hó(nap)?\\s+)?([0-3]?[0-9])\\.?\\-?((én)|(án)|(i)|(tól)|(től)|(e)|(ei))?(\\s*nap((i)|(ja)|(ján)|(jától))?)?)(\\s|\\z|\\W)",positions,doc);
	}
  
	/**
	 * Without the year part the month alternation moves to group 3, the names to 6 to 29,
	 * "hó(nap)" to 30 and 31, and the day to group 32.
	 */
	public void dateMonthAndDay()
	{
		positions.add(new GroupTag("datum",	2));
		positions.add(new GroupTag("honap",	3));
		positions.add(new GroupTag("nap", 	32));
		regexpAnnotate("(\\s|\\b|\\A|\\W)((([ixv]{1,4})|([01]?[0-9])|(jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)|(január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))[\\.\\s]+(hó(nap)?\\s+)?([0-3]?[0-9])\\.?\\-?((én)|(án)|(i)|(tól)|(től)|(e)|(ei))?(\\s*nap((i)|(ja)|(ján)|(jától))?)?)(\\s|\\z|\\W)",positions,doc);
	}
	
	/**
	 * Group 1 is the street name (groups 2 to 4 inside it), group 5 wraps the 17 street-type words
	 * (6 to 22), so the house number is group 23. The whole match, group 0, is the hely.
	 */
	public void placeWithoutZipAndDistrictAndCity()
	{
		positions.add(new GroupTag("hely",0));
		positions.add(new GroupTag("utca",1));
		positions.add(new GroupTag("hazszam",23));
		regexpAnnotate("(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \\t]+((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \\t]*([0-9]+([/-][a-z0-9])?)(\\.)?",positions,doc);
	}
	
	/**
	 * The whole pattern is wrapped in group 1 (the hely); group 2 is the city, 4 the roman
	 * district number, 6 the street name, 10 the street-type wrapper with its 17 words in 11 to
	 * 27, and 28 the house number.
	 */
	public void placeWithoutZipWithDistrict()
	{
		positions.add(new GroupTag("hely",		1));
		positions.add(new GroupTag("kerulet",	4));
		positions.add(new GroupTag("varos",		2));
		positions.add(new GroupTag("utca",		6));
		positions.add(new GroupTag("hazszam",	28));
		regexpAnnotate("(([a-záéíóöőúüű]+)([\\, ]+([ivx]+)\\.?[ \t]*ker\\.?(ület)?,?)[ \t]*(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?)",positions,doc);
	}
	
	/**
	 * City is group 1, the street name group 2, the street-type wrapper group 6 with its words in
	 * 7 to 23, and the house number group 24.
	 */
	public void placeWithoutZipAndDistrict()
	{
		positions.add(new GroupTag("hely",	0));
		positions.add(new GroupTag("varos",	1));
		positions.add(new GroupTag("utca",	2));
		positions.add(new GroupTag("hazszam", 24));
		regexpAnnotate("([a-záéíóöőúüű]+)\\,[\\t ]+(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \\t]+((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \\t]*([0-9]+([/-][a-z0-9])?)(\\.)?",positions,doc);
	}
	
	/**
	 * Group 1 is the four-digit postal code starting 1 to 9, 2 the city, 3 the district numeral, 7
	 * the street name, 11 the street-type wrapper and 29 the house number.
	 */
	public void placeWithDistrict()
	{
		positions.add(new GroupTag("hely",		0));
		positions.add(new GroupTag("iranyitoSzam", 1));
		positions.add(new GroupTag("varos",		2));
		positions.add(new GroupTag("kerulet", 	3));
		positions.add(new GroupTag("utca",		7));
		positions.add(new GroupTag("hazszam",	29));
		regexpAnnotate("([1-9][0-9]{3}),?[\\t ]*([a-záéíóöőúüű]+),?[\\t ]*([ivx]+)\\.?[ \\t]*((ker\\.)|(kerület))\\,?[ \\t]*(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+))*)\\.?[ \\t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?",positions,doc);
	}
	
	/**
	 * Group 1 wraps the whole address, group 2 the postal code with its separator and group 3 the
	 * code alone, so the city is group 4.
	 */
	public void placeWithoutDistrict()
	{
		positions.add(new GroupTag("hely",1));
		positions.add(new GroupTag("iranyitoSzam", 3));
		positions.add(new GroupTag("varos",4));
		positions.add(new GroupTag("utca",5));
		positions.add(new GroupTag("hazszam", 27));
		regexpAnnotate("((([1-9][0-9]{3})[\\, ]*)([a-záéíóöőúüű]+)[\\, ]+(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?)",positions,doc);
	}
	
	/**
	 * Group 1 covers the title, surname and given name; group 3 is the title without its dot, 9
	 * the surname and 10 the given name; the rank or "s.k." suffix is matched but not tagged.
	 */
	public void nameSuffixWithPref()
	{
		positions.add(new GroupTag("szemelynev",	1));
		positions.add(new GroupTag("elotag",		3));
		positions.add(new GroupTag("vezeteknev",	9));
		positions.add(new GroupTag("keresztnev",	10));
		regexpAnnotate("((((fk)|(dr)|(ifj)|(id)|(özv))\\.[\n \t]*)([a-záéíóöőúüű]+) ([a-záéíóöőúüű]+))[\n \t]*((s\\.? ?k\\.)|(p\\.? ?hdgy)|(r\\. ?hdgy)|(r\\. ?szds)|(és tsa\\.)|(p\\. ?tzls)|(p\\.? ?szds)|(r\\.? ?tzls)|(r\\.? ?őrgy)|(r\\.? ?őrnagy)|(r\\.alezredes))", positions, doc);
	}
	
	/**
	 * Two lowercase words before a rank or "s.k." suffix; group 1 is the full name, 2 and 3 its
	 * parts.
	 */
	public void nameSuffixWithoutPref()
	{
		positions.add(new GroupTag("szemelynev",	1));
		positions.add(new GroupTag("vezeteknev",	2));
		positions.add(new GroupTag("keresztnev",	3));
		regexpAnnotate("(([a-záéíóöőúüű]+) ([a-záéíóöőúüű]+))[\n \t]*((s\\.? ?k\\.)|(p\\.? ?hdgy)|(r\\. ?hdgy)|(r\\. ?szds)|(és tsa\\.)|(p\\. ?tzls)|(p\\.? ?szds)|(r\\.? ?tzls)|(r\\.? ?őrgy)|(r\\.? ?őrnagy)|(r\\.alezredes))", positions, doc);
	}
	
	/**
	 * The 13 label words ("an", "előadó", "név" and so on) fill groups 3 to 15 inside group 2, so
	 * the name with its title starts at group 16, the title is 17 and the two name parts are 23
	 * and 24.
	 */
	public void namePrefixWithPref()
	{
		positions.add(new GroupTag("szemelynev",	16));
		positions.add(new GroupTag("elotag",		17));
		positions.add(new GroupTag("vezeteknev",	23));
		positions.add(new GroupTag("keresztnev",	24));
		regexpAnnotate("(((min.)|(min)|(minősítette)|(an)|(an\\.)|(ea\\.)|(ea)|(anyja neve)|(előadó)|(vádlottként)|(védőként)|(tanuként)|(név))[\n \t]*:[ \t]*)(((fk)|(dr)|(ifj)|(id)|(özv))\\.[ \t]*([a-záéíóöőúüű]+) ([a-zÁáéíóöőúüű]+))", positions, doc);
	}
	
	/**
	 * Same labels as namePrefixWithPref without a title, so the name is group 16 and its parts 17
	 * and 18.
	 */
	public void namePrefixWithoutPref()
	{
		positions.add(new GroupTag("szemelynev",	16));
		positions.add(new GroupTag("vezeteknev",	17));
		positions.add(new GroupTag("keresztnev",	18));
		regexpAnnotate("(((min.)|(min)|(minősítette)|(an)|(an\\.)|(ea\\.)|(ea)|(anyja neve)|(előadó)|(vádlottként)|(védőként)|(tanuként)|(név))[\n \t]*:[ \t]*)(([a-záéíóöőúüű]+) ([a-zÁáéíóöőúüű]+))", positions, doc);
	}
	
	/**
	 * A non-digit is needed on each side, so a number touching the start or end of the text is not
	 * matched. Group 7 is the two-digit area code and 8 the subscriber part in any of its six
	 * groupings.
	 */
	public void phoneMobile()
	{
		positions.add(new GroupTag("telefonszam",	1));
		positions.add(new GroupTag("korzetkod",		7));
		positions.add(new GroupTag("hivoszam",		8));
		regexpAnnotate("[^0-9]((((\\+36)|(06))[-/\\s]{0,2})?(([0-9]{2})[-/\\s]{0,2})(([0-9]{7})|([0-9]{3}[-/\\s][0-9]{4})|([0-9]{4}[-/\\s][0-9]{3})|([0-9]{3}[-/\\s][0-9]{2}[-/\\s][0-9]{2})|([0-9]{2}[-/\\s][0-9]{3}[-/\\s][0-9]{2})|([0-9]{2}[-/\\s][0-9]{2}[-/\\s][0-9]{3})))[^0-9]", positions, doc);
	}
	
	/**
	 * The prefix may also be "00" with two digits (groups 3 to 6), so the 1 to 3 digit area code
	 * is group 8 and the subscriber number group 9.
	 */
	public void phoneLandline()
	{
		positions.add(new GroupTag("telefonszam",	1));
		positions.add(new GroupTag("korzetkod",		8));
		positions.add(new GroupTag("hivoszam",		9));
		regexpAnnotate("[^0-9]((((\\+36)|(06)|(00[0-9]{2}))[\\)-/\\s]{0,2})?(([0-9]{1,3})[-/\\s]{0,2})(([0-9]{6,7})|([0-9]{3}[-/\\s][0-9]{3})|([0-9]{3}[-/\\s][0-9]{4})|([0-9]{4}[-/\\s][0-9]{3})))[^0-9]", positions, doc);
	}
	
	/**
	 * Any run of non-space characters containing "@"; group 0 is the whole run.
	 */
	public void email()
	{
		positions.add(new GroupTag("emailcim", 0));
		regexpAnnotate("\\S+@\\S+", positions, doc);
	}
	
	/**
	 * Group 1 runs to the end of the line, since "." does not match line terminators. Both tags
	 * get the same span; in addNewRBNominee no coverage test holds for equal spans, so both
	 * nominees are kept unless they are equal.
	 */
	public void sajatszam()
	{
		positions.add(new GroupTag("eljaras",				1));
		positions.add(new GroupTag("eljaras_sajatszam",		1));
		regexpAnnotate("sajszam: (.+)",			positions, doc);
	}
	
	public void minosites()
	{
		positions.add(new GroupTag("eljaras",				1));
		positions.add(new GroupTag("eljaras_minosites",		1));
		regexpAnnotate("minosites: (.+)", 		positions, doc);
	}
	
	public void kulneve()
	{
		positions.add(new GroupTag("eljaras",				1));
		positions.add(new GroupTag("eljaras_kuldo_neve",	1));
		regexpAnnotate("kulneve: (.+)", 		positions, doc);
	}
	
	public void kulszam()
	{
		positions.add(new GroupTag("eljaras",				1));
		positions.add(new GroupTag("eljaras_kuldo_szama",	1));
		regexpAnnotate("kulszam: (.+)", 		positions, doc);
	}
	
	public void eljneve()
	{
		positions.add(new GroupTag("eljaras",				1));
		positions.add(new GroupTag("eljaras_eljaro_neve",	1));
		regexpAnnotate("eljneve: (.+)", 		positions, doc);
	}
	
	public void eljszam()
	{
		positions.add(new GroupTag("eljaras",				1));
		positions.add(new GroupTag("eljaras_eljaro_szama",	1));
		regexpAnnotate("eljszam: (.+)", 		positions, doc);
	}
	
	public void jelleg()
	{
		positions.add(new GroupTag("eljaras",		1));
		positions.add(new GroupTag("eljaras_jelleg", 1));
		regexpAnnotate("jelleg: (.+)",			positions, doc);
	}
	
	/**
	 * The flag is set only after this call's own matches are added, so the header crime field
	 * itself is not refined, but the later crime regexps are.
	 */
	public void bncs()
	{
		positions.add(new GroupTag("buncslekmeny",	1));
		regexpAnnotate("buncsel: (.+)",			positions, doc);
		headerBuncselDone=true;
	}
	
	/**
	 * Every occurrence is added with refine on, and tags go in the order given, for example hely
	 * before orszag, so the parent-level nominee is already in the list when the child arrives.
	 */
	public void matcher(Set<String> list, String[] tagHierarchy)
	{
		boolean refine=true;
		for(String listElement : list)
		{
			// ez arra jo, hogy egy adott szoveget (mondatot) az kepes legyen ragozni (lemma) es a valtozatokat is megtalalni a szovegben
			// visszater az elem osszes elofordulasaval a szovegben, ragozott alakjaival egyutt
			Vector<Occurence> occurrences =hungess.signAllOccurancesByLemma(listElement, doc);
			if(occurrences.size()!=0)
				for(Occurence o : occurrences);
			for(Occurence occ: occurrences)
			{	
				for(String tag : tagHierarchy)
				{
					addNewRBNominee(tag, occ.start, occ.end, refine);
				}
			}
		}
	}
	
	private void regexpAnnotate(String regexp, Vector<GroupTag> positions, String doc)
	{
		// Offsets found in the lowercased text are applied to doc, so this relies on lowercasing
		// keeping each character at the same index.
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(doc.toLowerCase());
		// Dates are never refined, whatever the header flag. firstElement needs positions to be
		// non-empty, which each extractor ensures before calling.
		boolean refine = headerBuncselDone;
		if(positions.firstElement().getTag().equals("datum")) refine = false;
		while(matcher.find())
		{
			for(GroupTag gt : positions)
			{
				// A group that did not take part yields -1 here; only the last branch checks for
				// that, and the crime and hely branches use groups that always take part.
				int startPos = matcher.start(gt.getNthGroup());
				int stopPos = matcher.end(gt.getNthGroup());
				if(gt.tag.equals("buncslekmeny") && headerBuncselDone)
				{
					// The crime name is searched in the original-case text of the whole match; the
					// first btk entry, in the set's iteration order, that it contains is used.
					String buncslekmeny = doc.substring(matcher.start(),matcher.end());
					String megnevezes = "";
					for(String buncsel : btk)
					{
						if(buncslekmeny.contains(buncsel)) 
						{
							megnevezes = buncsel;
							break;
						}
					}
					
					addNewRBNominee(gt.getTag(), startPos, stopPos, refine);
					if(megnevezes.length()!=0)
					{
						// The name's offset inside the match text is added to the match start. For
						// example, a match at 120 with the name found at index 15 gives a span of
						// 135 to 135 plus the name length.
						int megnevezesStart = matcher.start() + buncslekmeny.indexOf(megnevezes);
						int megnevezesStop =  matcher.start() + buncslekmeny.indexOf(megnevezes) + megnevezes.length();
						addNewRBNominee("buncselekmeny_megnevezes", megnevezesStart, megnevezesStop, refine);
					}
				} 
				else if(gt.tag.equals("hely"))
				{
					// Looks back three characters (when there are that many) for a country name
					// just before the address, e.g. a match at 40 starts the look-back at 37, then
					// moves to a token boundary.
					int plusStart = startPos > 2 ? startPos - 3 : startPos;
					plusStart = Application.refineStartPosToTokenBoundary(doc, plusStart);
					String teljesHely = doc.substring(plusStart, stopPos);
					String prefCountry = "";
					// There is no break, so when several country names match the last one in
					// iteration order wins.
					for(String country : orszag) 
					if(teljesHely.startsWith(country))
					{
						prefCountry = country;
					}
					// With a country the hely span widens to include it and an orszag nominee
					// covers just the country text; otherwise the span from the regexp is kept.
					if(!prefCountry.equals(""))
					{ 
						addNewRBNominee(gt.getTag(), plusStart, stopPos, refine);
						addNewRBNominee("orszag", plusStart, plusStart + prefCountry.length(), refine);
					}
					else 
					{
						addNewRBNominee(gt.getTag(), startPos, stopPos, refine);
					}
					
				}
				else if(matcher.group(gt.getNthGroup())!=null) 
				{
					addNewRBNominee(gt.getTag(), startPos, stopPos, refine);
				}  
			}
		}
		// Empties the shared list so the next extractor starts from no tags.
		positions.clear();
	}
	
	private String prevWord(String doc, int start, int stop) 
	{		
		int prevEnd = doc.lastIndexOf(" ", start);
		int prevStart = doc.lastIndexOf(" ",prevEnd-1)+1;
		if(prevStart<0 || prevEnd<=prevStart) return "";
		else return doc.substring(prevStart, prevEnd).toLowerCase();
	}
	
	
	
	// uj szabaly alapu jeloles felvetele; az egymasba agyazott es atfedo
	// jeloleseket a sign fa (gyoker, szulo) alapjan cserÉli, eldobja vagy megtartja
	public void addNewRBNominee(String tag, int start, int stop, boolean refine)
	{
		// Tags may carry a CRF-style "I-" prefix, which is removed anywhere in the tag before the
		// sign lookup. Positions are snapped to token boundaries only when refine is set.
		Nominee newNominee = new Nominee();
		newNominee.sign = signs.get(tag.replace("I-", ""));
		newNominee.start = refine ? Application.refineStartPosToTokenBoundary(doc, start) : start;
		newNominee.stop  = refine ? Application.refineStopPosToTokenBoundary(doc, stop) : stop;
		int i=0;
		
		// An equal nominee already in the list means nothing is added.
		for(Nominee actNom : possibleRBNotations) if (actNom.equals(newNominee)) return;
	
		// The scan stops at the first existing nominee that decides the case, so the order of the
		// list affects the result. Only a nominee that is covered, contains, or crosses the new
		// span can stop it.
		while(i<possibleRBNotations.size())
		{
			Nominee actNominee = possibleRBNotations.get(i);
			// az uj jeloles magaba foglalja a meglevot
			if(	(actNominee.start == newNominee.start && actNominee.stop < newNominee.stop) || 
					(actNominee.start > newNominee.start && actNominee.stop == newNominee.stop) || 
					(actNominee.start > newNominee.start && actNominee.stop < newNominee.stop))
			{
				// New span strictly covers an existing one and both signs are roots or both are
				// not: the existing one is replaced. If their root-ness differs, the scan goes on
				// to the next nominee.
				if(signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign))
				{
					Sign nSign = actNominee.sign;
					int nStart = actNominee.start;
					int nStop = actNominee.stop;
					possibleRBNotations.remove(i);
					// With the same tag, nominees under the replaced one's sign that lie inside
					// its old span are removed too. For example, a datum 10–20 replaced by a datum
					// 10–30 also loses the ev at 10–14.
					if(newNominee.sign.getTag().equals(actNominee.sign.getTag()))
					{
						int j=0;
						while(j < possibleRBNotations.size())
							if( possibleRBNotations.get(j) != null && 
								signs.isParent(nSign, possibleRBNotations.get(j).sign) &&
								possibleRBNotations.get(j).start >= nStart && possibleRBNotations.get(j).stop <= nStop)
								possibleRBNotations.remove(j);
							else j++;
					}
					possibleRBNotations.add(newNominee);
					return;
				}	 	
			}
			else if( 	(actNominee.start < newNominee.start && actNominee.stop > newNominee.stop) || 
						(actNominee.start == newNominee.start && actNominee.stop > newNominee.stop) || 
						(actNominee.start < newNominee.start && actNominee.stop == newNominee.stop))
			{
				// An existing span covers the new one: equal root-ness drops the new nominee, e.g.
				// a year-only datum inside a full datum already found.
				if(signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign))
					return;
				else if(signs.isParent(actNominee.sign, newNominee.sign))
				{
					// A child of the covering sign is added only if no nominee crosses one of its
					// edges, that is, starts inside it and ends after it, or starts before it and
					// ends inside it.
					for(int j=0;j<possibleRBNotations.size();j++)
					{
						Nominee tmp = possibleRBNotations.get(j);
						if(tmp != null && ((tmp.start > newNominee.start && tmp.start < newNominee.stop && tmp.stop > newNominee.stop) ||
							(tmp.start < newNominee.start && tmp.stop > newNominee.start && tmp.stop < newNominee.stop))) return;
					}
					possibleRBNotations.add(newNominee);
					return;
				}
				else return;
			}
			else if(	(actNominee.start > newNominee.start && actNominee.stop > newNominee.stop && newNominee.stop > actNominee.start) || 
						(actNominee.start < newNominee.start && newNominee.start < actNominee.stop && actNominee.stop < newNominee.stop))
				return;
			i++;
		}
		// Reached only when no nominee in the list decided the case.
		possibleRBNotations.add(newNominee);
	}
	
	
/**
 * The same placement rules as addNewRBNominee, applied to a caller-supplied list. Both "B-" and
 * "I-" prefixes are stripped before the sign lookup.
 */
public void addNewCRFNominee(Vector<Nominee> notations, String tag, int start, int stop, boolean refine)
{
	Nominee newNominee = new Nominee();
	tag=tag.replace("B-", "");
	tag=tag.replace("I-", "");
	newNominee.sign = signs.get(tag);
	
	newNominee.start = refine ? Application.refineStartPosToTokenBoundary(doc, start) : start;
	newNominee.stop  = refine ? Application.refineStopPosToTokenBoundary(doc, stop) : stop;
	int i=0;
	
	// The duplicate check and the placement rules below work on the list passed in, which may be
	// possibleCRFNotations or any other.
	for(Nominee actNom : notations) if (actNom.equals(newNominee)) return;

	while(i<notations.size())
	{
		Nominee actNominee = notations.get(i);
		// az uj jeloles magaba foglalja a meglevot
		if(	(actNominee.start == newNominee.start && actNominee.stop < newNominee.stop) || 
				(actNominee.start > newNominee.start && actNominee.stop == newNominee.stop) || 
				(actNominee.start > newNominee.start && actNominee.stop < newNominee.stop))
		{
			if(signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign))
			{
				Sign nSign = actNominee.sign;
				int nStart = actNominee.start;
				int nStop = actNominee.stop;
				notations.remove(i);
				if(newNominee.sign.getTag().equals(actNominee.sign.getTag()))
				{
					int j=0;
					while(j < notations.size())
						if( notations.get(j) != null && 
							signs.isParent(nSign, notations.get(j).sign) &&
							notations.get(j).start >= nStart && notations.get(j).stop <= nStop)
							notations.remove(j);
						else j++;
				}
				notations.add(newNominee);
				return;
			}	 	
		}
		else if( 	(actNominee.start < newNominee.start && actNominee.stop > newNominee.stop) ||
					(actNominee.start == newNominee.start && actNominee.stop > newNominee.stop) ||
					(actNominee.start < newNominee.start && actNominee.stop == newNominee.stop))
		{
			if(signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign))
				return;
			else if(signs.isParent(actNominee.sign, newNominee.sign))
			{
				for(int j=0;j<notations.size();j++)
				{
					if(notations.get(j) != null && ((notations.get(j).start > newNominee.start && notations.get(j).start < newNominee.stop && notations.get(j).stop > newNominee.stop) ||
						(notations.get(j).start < newNominee.start && notations.get(j).stop > newNominee.start && notations.get(j).stop < newNominee.stop))) return;
				}
				notations.add(newNominee);
				return;
			}
			else return;
		}
		else if(	(actNominee.start > newNominee.start && actNominee.stop > newNominee.stop && newNominee.stop > actNominee.start) || 
					(actNominee.start < newNominee.start && newNominee.start < actNominee.stop && actNominee.stop < newNominee.stop))
			return;
		i++;
	}
	notations.add(newNominee);
}
	
	public void annotate()
	{
		
		// Header fields run first, and bncs must come before the crime regexps so that they see
		// the flag it sets.
		sajatszam();
		minosites();
		kulneve();
		kulszam();
		bncs();
		eljneve();
		eljszam();
		jelleg();

		// Order matters across all these calls, because addNewRBNominee keeps, replaces or drops a
		// nominee depending on what is already listed.
		buncselekmenyRegexpLong();
		buncselekmenyRegexpUtkozoMinosulo();
		buncselekmenyRegexpUtkozoAszerintMinosulo();
		buncselekmenyRegexpMinosuloBuntetendo();
		
		String[] btkpar = {"buncslekmeny","buncselekmeny_megnevezes"};
		matcher(btk, btkpar);	
		
		
		// Fullest date patterns run first, so a shorter datum found later inside one of them is
		// dropped by the covered-span rule.
		dateFull();
		dateYearAndMonth();
		dateMonthAndDay();
		dateYearOnly();
		
		phoneMobile();
		phoneLandline();
		email();
		
		nameSuffixWithPref();
		nameSuffixWithoutPref();
		namePrefixWithPref();
		namePrefixWithoutPref();
		
		// Patterns with more address parts run first; a shorter hely inside an earlier one is
		// dropped the same way as the dates.
		placeWithDistrict();
		placeWithoutDistrict();
		placeWithoutZipWithDistrict();
		placeWithoutZipAndDistrict();
		placeWithoutZipAndDistrictAndCity();
		
		// List lookups run after the place regexps, so list-found places must fit around the hely
		// spans already placed.
		String[] orszparam = {"hely","orszag"};
		matcher(orszag, orszparam);
		
		String[] teleppar = {"hely","varos"};
		matcher(telepulesMO, teleppar);
		
		String[] varospar = {"hely","varos"};
		matcher(varos, varospar);
	}


	/**
	 * Each name must be a key of methods: an unknown one makes get return null and the inner loop
	 * throws NullPointerException. Reflection errors are printed and the loop moves on to the next
	 * call.
	 */
	public void annotate(String[] methodsFromApplication)
	{
		for(String m : methodsFromApplication)
			for(MethodParams mp : methods.get(m))
				try 
				{
					// getMethod sees only public methods and matches the declared parameter types
					// exactly, which is why each entry stores them.
					Method method = 
						this.getClass().getMethod(mp.methodName, mp.paramTypes);
					method.invoke(this, mp.params);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					System.err.println(m);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					System.err.println(mp.params.length);
					System.err.println(mp.methodName);
					e.printStackTrace();
				}
	}
	

	/**
	 * Group names map to lists of no-argument extractor calls, except the list groups, which call
	 * matcher with a word set and its tag order.
	 */
	private void uploadMethods()
	{
		methods.put("sajatszam", 		new MethodParams[]{new MethodParams("sajatszam",new Object[0],new Class<?>[0])});
		methods.put("minosites", 		new MethodParams[]{new MethodParams("minosites",new Object[0],new Class<?>[0])});
		methods.put("kulneve", 			new MethodParams[]{new MethodParams("kulneve",new Object[0],new Class<?>[0])});
		methods.put("kulszam", 			new MethodParams[]{new MethodParams("kulszam",new Object[0],new Class<?>[0])});
		methods.put("bncs", 			new MethodParams[]{new MethodParams("bncs",new Object[0],new Class<?>[0])});
		methods.put("eljneve", 			new MethodParams[]{new MethodParams("eljneve",new Object[0],new Class<?>[0])});
		methods.put("eljszam", 			new MethodParams[]{new MethodParams("eljszam",new Object[0],new Class<?>[0])});
		methods.put("jelleg", 			new MethodParams[]{new MethodParams("jelleg",new Object[0],new Class<?>[0])});

		methods.put("buncselekmeny", 	new MethodParams[]{ new MethodParams("buncselekmenyRegexpLong",new Object[0],new Class<?>[0]),
															new MethodParams("buncselekmenyRegexpUtkozoMinosulo",new Object[0],new Class<?>[0]),
															new MethodParams("buncselekmenyRegexpUtkozoAszerintMinosulo",new Object[0],new Class<?>[0]),
															new MethodParams("buncselekmenyRegexpMinosuloBuntetendo",new Object[0],new Class<?>[0])});
		
		String[] btkpar = {"buncslekmeny","buncselekmeny_megnevezes"};
		// btkpar.getClass() is String[].class, matching matcher's declared parameter types as
		// getMethod requires.
		methods.put("btk", 				new MethodParams[]{new MethodParams("matcher",new Object[]{btk, btkpar},	new Class<?>[]{Set.class,	(btkpar).getClass()})});
		
		methods.put("date", 			new MethodParams[]{ new MethodParams("dateFull",new Object[0],new Class<?>[0]),
															new MethodParams("dateYearAndMonth",new Object[0],new Class<?>[0]),
															new MethodParams("dateMonthAndDay",new Object[0],new Class<?>[0]),
															new MethodParams("dateYearOnly",new Object[0],new Class<?>[0])});

		methods.put("phone", 			new MethodParams[]{ new MethodParams("phoneMobile",new Object[0],new Class<?>[0]),
															new MethodParams("phoneLandline",new Object[0],new Class<?>[0])});

		methods.put("email", 			new MethodParams[]{new MethodParams("email",new Object[0],new Class<?>[0])});
	
		methods.put("name", 			new MethodParams[]{ new MethodParams("nameSuffixWithPref",new Object[0],new Class<?>[0]),
															new MethodParams("nameSuffixWithoutPref",new Object[0],new Class<?>[0]),
															new MethodParams("namePrefixWithPref",new Object[0],new Class<?>[0]),
															new MethodParams("namePrefixWithoutPref",new Object[0],new Class<?>[0])});
		
		methods.put("place", 			new MethodParams[]{ new MethodParams("placeWithDistrict",new Object[0],new Class<?>[0]),
															new MethodParams("placeWithoutDistrict",new Object[0],new Class<?>[0]),
															new MethodParams("placeWithoutZipWithDistrict",new Object[0],new Class<?>[0]),
															new MethodParams("placeWithoutZipAndDistrict",new Object[0],new Class<?>[0]),
															new MethodParams("placeWithoutZipAndDistrictAndCity",new Object[0],new Class<?>[0])});
		methods.put("orszag", 			new MethodParams[]{new MethodParams("matcher",new Object[]{orszag,	new String[]{"hely","orszag"}},	new Class<?>[]{Set.class,String[].class})});
		
		methods.put("telepulesMO", 		new MethodParams[]{new MethodParams("matcher",new Object[]{telepulesMO,	new String[]{"hely","varos"}},	new Class<?>[]{Set.class,String[].class})});
		
		methods.put("varos", 			new MethodParams[]{new MethodParams("matcher",new Object[]{varos,	new String[]{"hely","varos"}},	new Class<?>[]{Set.class,String[].class})});
		
	}
	
	/**
	 * CRF nominees with the three procedure tags are removed, then rule-based nominees with those
	 * tags are added to crf as new objects with the sign looked up again, so for these tags the
	 * rule-based result replaces the CRF one.
	 */
	protected void replaceWithRuleBasedSign(Vector<Nominee> rb, Vector<Nominee> crf, String doc)
	{
		String[] s = {"eljaras_kuldo_neve","eljaras_eljaro_szama","eljaras_eljaro_neve"};
		HashSet<String> toRemove = new HashSet<String>(); 
		toRemove.addAll(Arrays.asList(s));
	
		int size = crf.size();
		int origiSize = crf.size();
		int i = 0;
		while(i < size)
		{
			if(toRemove.contains(crf.get(i).sign.getTag()))
			{
				crf.remove(i);
				size--;
			}
			else i++;
		}
		if(origiSize!=crf.size())
		{
		}

		origiSize = crf.size();
		for(Nominee n : rb)
			if(toRemove.contains(n.sign.getTag()))
			{
				crf.add(new Nominee(signs.get(n.sign.getTag()),n.start,n.stop));
			}
		if(origiSize!=crf.size())
		{
		}
		
	}

	/**
	 * Clears both nominee lists; the header flag and the word lists stay as they were.
	 */
	public void setNewDocument(String doc)
	{
		this.doc=doc;
		this.possibleCRFNotations.clear();
		this.possibleRBNotations.clear();
	}
	
	/**
	 * Returns the list itself, so callers see any later additions and removals.
	 */
	public Vector<Nominee> getPossibleRBNotations()
	{
		return possibleRBNotations;
	}
	
	public Vector<Nominee> getPossibleCRFNotations()
	{
		return possibleCRFNotations;
	}

	/**
	 * One (tag, capture group) pair for regexpAnnotate; group 0 means the whole match.
	 */
	private class GroupTag
	{
		private String tag;
		private int nthGroup;
		public GroupTag(String tag, int nthGroup)
		{
			this.tag=tag;
			this.nthGroup=nthGroup;
		}
		
		public String getTag()
		{
			return tag;
		}
		
		public int getNthGroup()
		{
			return nthGroup;
		}
	}

	/**
	 * A reflective call: the method name, its arguments and the declared parameter types getMethod
	 * needs to find it.
	 */
	private class MethodParams
	{
		String methodName;
		Object[] params;
		Class<?>[] paramTypes;
		
		public MethodParams(String methodName,Object[] params, Class<?>[] paramTypes)
		{
			this.methodName = methodName;
			this.params = params;
			this.paramTypes = paramTypes;
		}
	}
}
