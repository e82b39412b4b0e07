/*
 * Finds rule-based annotation candidates in one text. Regular-expression recognizers and
 * lemma-list lookups each report spans under sign tags, and addNewRBNominee merges every span into
 * possibleRBNotations. It keeps enclosing spans over enclosed ones of equal root status and drops
 * partial overlaps. Each recognizer fills the shared positions vector with tag/group pairs and
 * passes its pattern to regexpAnnotate, which matches on a lowercase copy, applies tag-specific
 * rules and clears positions afterwards. annotate() runs every recognizer in a fixed order, and
 * annotate(String[]) runs those named by keys of methods through reflection; order matters because
 * bncs() sets headerBuncselDone, which turns on boundary refinement and btk name search for every
 * later call.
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

public class Annotator {
	/**
	 * Owner of the lemma lists and of the sign table that addNewRBNominee reads through
	 * getApplication().getSigns().
	 */
	private Application application;
	/**
	 * Sign tree used for the root and parent tests when spans are merged, and for looking signs up
	 * by tag in replaceWithRuleBasedSign.
	 */
	private SignTree signs;
	/**
	 * Text searched by every recognizer; offsets stored in nominees index this original-case
	 * string, while matching runs on its lowercase copy.
	 */
	private String doc;
	
	/**
	 * Lemma sets from the application: varos, orszag and telepulesMO feed matcher, orszag is also
	 * checked as a prefix before hely spans in regexpAnnotate, and btk supplies the names searched
	 * inside citation matches.
	 */
	private Set<String> varos;
	private Set<String> orszag;
	private Set<String> telepulesMO;
	private Set<String> btk;
	/**
	 * Maps a key accepted by annotate(String[]) to the recognizers it runs, in array order; filled
	 * once by uploadMethods.
	 */
	private Map<String, MethodParams[]> methods = new HashMap<String, MethodParams[]>();
	/**
	 * Lemma-aware occurrence finder used by matcher, built with the configured suffix list.
	 */
	private HungarianGuesser hungess = null;
	/**
	 * Set only by bncs(); once true, regexpAnnotate refines spans to token boundaries (except date
	 * patterns) and a buncslekmeny tag also yields a buncselekmeny_megnevezes nominee.
	 */
	private boolean headerBuncselDone = false;
	
	/**
	 * Scratch list of tag/group pairs for the pattern about to run; each recognizer appends to it
	 * and regexpAnnotate clears it at the end, so recognizers must run one at a time.
	 */
	private Vector<GroupTag> positions = new Vector<GroupTag>();
	
	/**
	 * Merged rule-based result, kept consistent by addNewRBNominee.
	 */
	private Vector<Nominee> possibleRBNotations = new Vector<Nominee>();
	private Vector<Nominee> possibleCRFNotations = new Vector<Nominee>();
	
	/**
	 * The four sets are copied before uploadMethods is called because the matcher entries it
	 * builds capture the set references current at that moment; signs comes from the argument, not
	 * from the application.
	 */
	public Annotator(Application application, String doc, Configuration config, SignTree signs) {
		this.application = application;
		
		orszag = application.getOrszag();
		varos = application.getVaros();
		telepulesMO = application.getTelepulesMO();
		btk = application.getBtkList();
		this.doc = doc;
		
		possibleRBNotations.clear();
		possibleCRFNotations.clear();
		headerBuncselDone = false;
				
		hungess = new HungarianGuesser(true, config.getSuffices());
		uploadMethods();
		this.signs = signs;
	}
	
	/**
	 * Takes the suffix list from the application's configuration and the sign tree from the
	 * application itself.
	 */
	public Annotator(Application application) {
		this.application = application;
		
		possibleRBNotations.clear();
		possibleCRFNotations.clear();
		headerBuncselDone = false;
				
		hungess = new HungarianGuesser(true, application.getConfig().getSuffices());
		uploadMethods();
		signs = application.getSigns();
	}

	/**
	 * Registers, per key, the public method name, argument values and declared parameter types
	 * that annotate(String[]) looks up by reflection; the date key, for example, lists seven
	 * patterns that run in the order given.
	 */
	private void uploadMethods(){
		methods.put("sajatszam", new MethodParams[]{
				new MethodParams("sajatszam", new Object[]{}, new Class[]{})
		});
		
		methods.put("minosites", new MethodParams[]{
				new MethodParams("minosites", new Object[]{}, new Class[]{})
		});
		
		methods.put("kulneve", new MethodParams[]{
				new MethodParams("kulneve", new Object[]{}, new Class[]{})
		});
		
		methods.put("kulszam", new MethodParams[]{
				new MethodParams("kulszam", new Object[]{}, new Class[]{})
		});
		
		methods.put("bncs", new MethodParams[]{
				new MethodParams("bncs", new Object[]{}, new Class[]{})
		});
		
		methods.put("eljneve", new MethodParams[]{
				new MethodParams("eljneve", new Object[]{}, new Class[]{})
		});
		methods.put("eljszam", new MethodParams[]{
				new MethodParams("eljszam", new Object[]{}, new Class[]{})
		});
		methods.put("jelleg", new MethodParams[]{
				new MethodParams("jelleg", new Object[]{}, new Class[]{})
		});

		// Only the four citation patterns; the btk lemma lookup is registered separately under the
		// btk key, whereas annotate() runs both.
		methods.put("buncselekmeny", new MethodParams[]{
				new MethodParams("buncselekmenyRegexpLong", new Object[]{}, new Class[]{}),
				new MethodParams("buncselekmenyRegexpUtkozoMinosulo", new Object[]{}, new Class[]{}),
				new MethodParams("buncselekmenyRegexpUtkozoAszerintMinosulo", new Object[]{}, new Class[]{}),
				new MethodParams("buncselekmenyRegexpMinosuloBuntetendo", new Object[]{}, new Class[]{})
		});
		
		// Tag list passed to matcher, so each btk lemma hit becomes a buncslekmeny nominee and
		// then a buncselekmeny_megnevezes nominee on the same span. btkpar.getClass() is
		// String[].class, which must equal matcher's declared parameter type for getMethod to find
		// it.
		String[] btkpar = {"buncslekmeny", "buncselekmeny_megnevezes"};
		methods.put("btk", new MethodParams[]{
				new MethodParams("matcher", new Object[]{btk, btkpar}, new Class[]{Set.class, btkpar.getClass()})
		});
		
		methods.put("date", new MethodParams[] {
				new MethodParams("dateWithEnding", new Object[]{}, new Class[]{}),
				new MethodParams("date", new Object[]{}, new Class[]{}),
				new MethodParams("dateWithMonthsInFull", new Object[]{}, new Class[]{}),
				new MethodParams("datePlusDatewords", new Object[]{}, new Class[]{}),
				new MethodParams("datePlusDatewordsWithMonthsInFull", new Object[]{}, new Class[]{}),
				new MethodParams("shortDateWithSuffix", new Object[]{}, new Class[]{}),
				new MethodParams("shortDateWithoutSuffix", new Object[]{}, new Class[]{})
		});
		
		methods.put("phone", new MethodParams[]{
				new MethodParams("phoneMobile", new Object[]{}, new Class[]{}),
				new MethodParams("phoneLandline", new Object[]{}, new Class[]{})
		});
		
		methods.put("email", new MethodParams[]{
				new MethodParams("email", new Object[]{}, new Class[]{})
		});
		
		methods.put("name", new MethodParams[]{
				new MethodParams("nameSuffixWithPref", new Object[]{}, new Class[]{}),
				new MethodParams("nameSuffixWithoutPref", new Object[]{}, new Class[]{}),
				new MethodParams("namePrefixWithPref", new Object[]{}, new Class[]{}),
				new MethodParams("namePrefixWithoutPref", new Object[]{}, new Class[]{})
		});
		
		methods.put("place", new MethodParams[]{
				new MethodParams("placeWithDistrict", new Object[]{}, new Class[]{}),
				new MethodParams("placeWithoutDistrict", new Object[]{}, new Class[]{}),
				new MethodParams("placeWithoutZipWithDistrict", new Object[]{}, new Class[]{}),
				new MethodParams("placeWithoutZipAndDistrict", new Object[]{}, new Class[]{}),
				new MethodParams("placeWithoutZipAndDistrictAndCity", new Object[]{}, new Class[]{})
		});
		
		// Each place list reuses matcher with a different set; telepulesMO and varos both tag
		// their hits as hely and varos.
		methods.put("orszag", new MethodParams[]{
				new MethodParams("matcher", new Object[]{orszag, new String[]{"hely", "orszag"}}, new Class[]{Set.class, String[].class})
		});
		
		methods.put("telepulesMO", new MethodParams[]{
				new MethodParams("matcher", new Object[]{telepulesMO, new String[]{"hely", "varos"}}, new Class[]{Set.class, String[].class})		
		});
		
		methods.put("varos", new MethodParams[]{
				new MethodParams("matcher", new Object[]{varos, new String[]{"hely", "varos"}}, new Class[]{Set.class, String[].class})
		});
	}

	/**
	 * Pairs a tag with the capturing-group index whose span it labels; index 0 means the whole
	 * match.
	 */
	private class GroupTag {
		private String tag;
		private int nthGroup;
		public GroupTag(String tag, int nthGroup) {
			this.tag = tag;
			this.nthGroup = nthGroup;
		}
		public String getTag() {
			return tag;
		}		
		public int getNthGroup() {
			return nthGroup;
		}
	}
	
	/**
	 * Visszaadja az alkalmazást, amely az annotátort inicializálta.
	 * @return Az annotátort elindító alkalmazás.
	 */
	public Application getApplication() {
		return application;
	}
	
	/*-----------------------------------------------------------------------*
	 * Azonosító algoritmusok.
	 *-----------------------------------------------------------------------*/
	/* <START> BUNCSELEKMENY. */
	/**
	 * btk. xxx. § (2) bekezdésébe ütköző és ... (3) bekezdés a) pontja szerint minősülő büntett | kordnták: 0, 1, 3, 4, 5 | Ez csak egy pontot jelöl!
	 */
	public void buncselekmenyRegexpLong(){
		// Group 0 is tagged buncslekmeny so that, once bncs() has run, regexpAnnotate searches btk
		// names inside the full citation.
		positions.add(new GroupTag("buncslekmeny", 0));
		positions.add(new GroupTag("paragrafus", 1));
		positions.add(new GroupTag("bekezdesbe_utkozo", 3));
		positions.add(new GroupTag("bekezdes_minosulo", 4));
		positions.add(new GroupTag("pont", 5));
		// Group 1 is the section number with an optional /letter (group 2), 3 the first
		// parenthesised subsection, 4 the second subsection between slashes or brackets, 5 a
		// letter before a dot or bracket; the greedy .* before it makes group 5 the last such
		// letter before 'pontja szerint'. All literals are lowercase because matching runs on
		// lowercased text, so 'Btk.' in the document still matches.
		String regexp = "btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdésébe ütköző* és.*[\\/\\(]([0-9]+)[\\/\\)] bekezdés.*([a-z])[\\.\\)]/?\\)? pontja szerint ((minősülő?)|(b[uü]ntetend[oöő])).*((b[uüű]ntett)|(vétség)|(btte))";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * btk. xxx. § (2) bekezdésébe ütköző és .*xxx/2 bekezdése szerint minősülő büntett | kordnták: 0, 1, 3, 4
	 */
	public void buncselekmenyRegexpUtkozoMinosulo(){
		positions.add(new GroupTag("buncslekmeny", 0));
		positions.add(new GroupTag("paragrafus", 1));
		positions.add(new GroupTag("bekezdesbe_utkozo", 3));
		positions.add(new GroupTag("bekezdes_minosulo", 4));
		// Same shape as the long pattern up to group 4 but with no point letter; 'bekezdése?'
		// accepts both bekezdés and bekezdése before 'szerint'.
		String regexp = "btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdésébe ütköző* és.*[\\/\\(]([0-9]+)[\\/\\)] bekezdése?.*szerint minősülő?.*((b[uüű]ntett)|(vétség)|(btte))";
		regexpAnnotate(regexp, positions, doc);
	}

	/**
	 * btk. xxx. § (2) bekezdés a) pontjába ütköző, és aszerint minősülő büntett | kordnták: 0, 1, 3, 4 | Ez csak egy pontot jelöl!
	 */
	public void buncselekmenyRegexpUtkozoAszerintMinosulo(){
		positions.add(new GroupTag("buncslekmeny", 0));
		positions.add(new GroupTag("paragrafus", 1));
		positions.add(new GroupTag("bekezdesbe_utkozo", 3));
		positions.add(new GroupTag("pont", 4));
		// Group 3 is the only subsection here, taken from parentheses or slashes, group 4 the
		// point letter, and the minősülő/büntetendő part is optional.
		String regexp = "btk\\. *([0-9]+(\\/[a-z])?)\\.? *§\\.? *[\\(/]([0-9]+)[\\)/] *bekezdés.*([a-z])[\\.\\)]/?\\)? pontjába ütköz[oöő]\\,? és aszerint ((minősülő?)|(b[uü]ntetend[oöő]))?.*((b[uüű]ntett)|(vétség)|(btte))";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * btk. xxx. § (2) bekezdés a) pontja szerint minősülő és aszerint büntetendő | kordnták: 0, 1, 3, 4 | Ez csak egy pontot jelöl!
	 */
	public void buncselekmenyRegexpMinosuloBuntetendo(){
		positions.add(new GroupTag("buncslekmeny", 0));
		positions.add(new GroupTag("paragrafus", 1));
		positions.add(new GroupTag("bekezdes_minosulo", 3));
		positions.add(new GroupTag("pont", 4));
		// In this pattern group 3 is tagged bekezdes_minosulo and group 4 is the point letter.
		String regexp = "btk\\. ([0-9]+(\\/[a-z])?)\\.? *§\\.? *\\(([0-9]+)\\) *bekezdés.*([a-z])[\\.\\)]/?\\)? pontja szerint min[oöő]sül[oöő]\\,? és aszerint b[uü]ntetend[oöő].*((b[uüű]ntett)|(vétség)|(btte))";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* <END> BUNCSELEKMENY. */
	
	/* <START> DÁTUM regexp. */
	/**
	 * Dátum sablonok:
	 * (2012.03.01. | 2012.jan. 01. | 2012.3.1.)
	 * kordnták: 2, 3, 4, 22
	 */
	public void date(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 3));
		positions.add(new GroupTag("honap", 4));
		positions.add(new GroupTag("nap", 22));
		// Trace for '2012.03.01.': group 3 takes 2012, group 4 takes 03 through the numeric branch
		// (group 6), group 22 takes 01, and the final '.' satisfies the closing \W group. Groups
		// 8–19 are the abbreviated months, which puts the day at 22. The first and last groups
		// each consume one delimiter, so group 2, not 0, is tagged datum.
		String regexp = "(\\s|\\b|\\A|\\W)(([12][90][0-9][0-9])[\\.\\s]+(([ixv]{1,4})|([01]?[0-9])|((jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)))[\\.\\s]+(hó(nap)?)?\\s*([0-3]?[0-9]))(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Dátum sablonok végződéssel:
	 * (2012.03.01-én | 2012.jan. 01-én | 2012.3.1-én)
	 * kordnták: 2, 3, 4, 22
	 */
	public void dateWithEnding(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 3));
		positions.add(new GroupTag("honap", 4));
		positions.add(new GroupTag("nap", 22));
		// Numbering as in date(); the ending sits inside group 2, so for '2012.3.1-én' datum
		// covers the ending while nap stays '1'. date() also matches the shorter '2012.3.1' there,
		// since '-' is \W, and addNewRBNominee drops that enclosed span.
		String regexp = "(\\s|\\b|\\A|\\W)(([12][90][0-9][0-9])[\\.\\s]+(([ixv]{1,4})|([01]?[0-9])|((jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)))[\\.\\s]+(hó(nap)?)?\\s*([0-3]?[0-9])((-én)|(-án)|(-a)|(-i)))(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Dátum sablonok kiírt hónapnévvel:
	 * (2012. november 02.)
	 * kordnták: 2, 3, 4, 19
	 */
	public void dateWithMonthsInFull(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 3));
		positions.add(new GroupTag("honap", 4));
		positions.add(new GroupTag("nap", 19));
		// Full month names fill groups 5–16, so hó/hónap is 17–18 and the day 19; for '2012.
		// november 02.' ev is 2012, honap november, nap 02, and the trailing dot stays inside
		// datum.
		String regexp = "(\\s|\\b|\\A|\\W)(([12][90][0-9][0-9])[\\.\\s]+((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))\\s+(hó(nap)?)?\\s*([0-3]?[0-9])\\.?)(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Dátum sablonok (2012. év 03. 28. napja|napján|napjától)
	 * kordnták: 2, 4, 5, 23
	 */
	public void datePlusDatewords(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 4));
		positions.add(new GroupTag("honap", 5));
		positions.add(new GroupTag("nap", 23));
		// Group 3 wraps the date and group 24 the following nap word, both inside group 2, so
		// datum includes 'napján'. That extra wrapper moves the year to group 4, the month to 5
		// and the day to 23. 'év' is required after the year, and only ja, ján and jától may
		// follow 'nap'.
		String regexp = "(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])[\\.\\s]+év\\s*(([ixv]{1,4})|([01]?[0-9])|((jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)))[\\.\\s]+(hó(nap)?)?\\s*([0-3]?[0-9])\\.?)(\\snap((ja)|(ján)|(jától))))(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Dátum sablonok (2012. november 02. nap|napja|napján|napjától)
	 * kordnták: 2, 4, 6, 21
	 */
	public void datePlusDatewordsWithMonthsInFull(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 4));
		positions.add(new GroupTag("honap", 6));
		positions.add(new GroupTag("nap", 21));
		// Here 'év' and the ending after 'nap' are both optional, so '2012. november 02. nap'
		// matches; months fill groups 7–18, putting the whole month at 6 and the day at 21.
		String regexp = "(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])[\\.\\s]+(év)?\\s*((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))\\s+(hó(nap)?)?\\s*([0-3]?[0-9])\\.?)(\\snap((ja)|(ján)|(jától))?))(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Dátum sablonok nap nélkül
	 * (2002. xi.)
	 * (2008. február)
	 * kordnták: 2, 4, 6
	 */
	public void shortDateWithoutSuffix(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 4));
		positions.add(new GroupTag("honap", 6));
		// Group 6 holds the month as a roman numeral or number, each with its own trailing dot, or
		// as a full name; for '2002. xi.' ev is 2002 and honap 'xi.'. With no day group only three
		// tags are set.
		String regexp = "(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])[\\.\\s]+(év)?)\\s*(([ixv]{1,4}\\.)|([01]?[0-9]\\.)|((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december)))\\s*(hó(nap)?)?)(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Dátum sablonok nap nélkül, ragozott hónapnévvel
	 * (2008. februárjától | 2002. novemberben)
	 * kordnták: 2, 4, 7
	 */
	public void shortDateWithSuffix(){
		positions.add(new GroupTag("datum", 2));
		positions.add(new GroupTag("ev", 4));
		positions.add(new GroupTag("honap", 7));
		// Group 6 is the month name with its ending and group 7 the bare name, which is tagged
		// honap; for '2008. februárjától' ev is 2008 and honap február, while datum (group 2)
		// keeps the ending.
		String regexp = "(\\s|\\b|\\A|\\W)((([12][90][0-9][0-9])[\\.\\s]+(év)?)\\s*(((január)|(február)|(március)|(április)|(május)|(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))((j?á?tól)|(j?é?től)|(j?é?ben)|(j?á?ban)|(i)|(j?(e|a))|(j?(é|á)?ig)|(r(e|a))|(j?(á|é)?t))))(\\s|\\z|\\W)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* <END> DÁTUM regexp. */
	
	/* <START> CÍMEK regexp. */	
	public void placeWithoutZipAndDistrictAndCity() {
		positions.add(new GroupTag("hely", 0));
		positions.add(new GroupTag("utca", 1));
		positions.add(new GroupTag("hazszam", 23));
		// Letter-only words (group 1, optional dots between them), a street-type word from groups
		// 6–22, then a house number in group 23; for 'aaa utca 12.' hely is the whole match, utca
		// 'aaa' and hazszam '12'.
		String regexp = "(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \\t]+((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \\t]*([0-9]+([/-][a-z0-9])?)(\\.)?";
		/* kordnták: 0, 1, 23 */
		regexpAnnotate(regexp, positions, doc);		
	}
	
	public void placeWithoutZipWithDistrict() {
		positions.add(new GroupTag("hely", 1));
		positions.add(new GroupTag("kerulet", 4));
		positions.add(new GroupTag("varos", 2));
		positions.add(new GroupTag("utca", 6));
		positions.add(new GroupTag("hazszam", 28));
		// Group 1 is the whole match, 2 the city word, 3 the district part with its roman number
		// in 4 and optional 'ület' in 5, 6 the street name and 28 the house number. 'aaa, v. ker.
		// bbb utca 3' gives varos aaa, kerulet v, utca bbb, hazszam 3; the greedy street group
		// first takes 'bbb utca' and backtracks to 'bbb'.
		String regexp = "(([a-záéíóöőúüű]+)([\\, ]+([ivx]+)\\.?[ \t]*ker\\.?(ület)?,?)[ \t]*(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?)";
		/* kordnták: 1, 4, 2, 6, 28 */
		regexpAnnotate(regexp, positions, doc);		
	}
	
	public void placeWithoutZipAndDistrict() {
		positions.add(new GroupTag("hely", 0));
		positions.add(new GroupTag("varos", 1));
		positions.add(new GroupTag("utca", 2));
		positions.add(new GroupTag("hazszam", 24));
		// A comma must follow the city word (group 1); the street name is group 2, street types
		// take 7–23 and the house number 24, as in 'aaa, bbb út 5'.
		String regexp = "([a-záéíóöőúüű]+)\\,[\\t ]+(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \\t]+((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \\t]*([0-9]+([/-][a-z0-9])?)(\\.)?";
		/* kordnták: 0, 1, 2, 24 */
		regexpAnnotate(regexp, positions, doc);		
	}
	
	public void placeWithDistrict() {
		positions.add(new GroupTag("hely", 0));
		positions.add(new GroupTag("iranyitoSzam", 1));
		positions.add(new GroupTag("varos", 2));
		positions.add(new GroupTag("kerulet", 3));
		positions.add(new GroupTag("utca", 7));
		positions.add(new GroupTag("hazszam", 29));
		// 'ker.' or 'kerület' fills groups 4–6, so the street name is 7, street types take 12–28
		// and the house number 29; '1051 budapest v. ker. aaa utca 12' gives iranyitoSzam 1051,
		// varos budapest, kerulet v, utca aaa, hazszam 12.
		String regexp = "([1-9][0-9]{3}),?[\\t ]*([a-záéíóöőúüű]+),?[\\t ]*([ivx]+)\\.?[ \\t]*((ker\\.)|(kerület))\\,?[ \\t]*(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+))*)\\.?[ \\t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?";
		/* kordnták: 0, 1, 2, 3, 7, 29 */
		regexpAnnotate(regexp, positions, doc);
	}
	
	public void placeWithoutDistrict() {
		positions.add(new GroupTag("hely", 1));
		positions.add(new GroupTag("iranyitoSzam", 3));
		positions.add(new GroupTag("varos", 4));
		positions.add(new GroupTag("utca", 5));
		positions.add(new GroupTag("hazszam", 27));
		// '1051 aaa, bbb utca 5' gives iranyitoSzam 1051, varos aaa, utca bbb and hazszam 5; group
		// 2 covers the zip with its trailing commas and spaces.
		String regexp = "((([1-9][0-9]{3})[\\, ]*)([a-záéíóöőúüű]+)[\\, ]+(([a-záéíóöőúüű]+)(( [a-záéíóöőúüű]+)\\.?)*)[ \t]*((u\\.)|(utca)|([uú]t)|([uú]tja)|(tere)|(sor)|(s[eé]t[aá]ny)|(rakpart)|(k[oö]z)|(k[oö]r[oö]nd)|(krt.)|(k[oö]r[uú]t)|(telep)|(ltp.)|(tér)|(sgt.)|(sug[aá]r[uú]t))[ \t]*([0-9]+([/-][a-z0-9])?)(\\.)?)";
		/* Trükk a kord. sz. megállapításánál: a nyitó zárójeleket kell balról számolni */
		/* kordnták: 1, 3, 4, 5, 27 */
		regexpAnnotate(regexp, positions, doc);		
	}
	
	/* <END> CÍMEK regexp. */	
	
	/* <START> SZEMELYNEV regexp. */
	/**
	 * (fk. valaki valaki)+(s.k.|p.hdgy|r.hdgy|r.szds|és tsa.|p.tzls|p.szds|r.tzls|... ) =1;3;9;10 csoport
	 */
	public void nameSuffixWithPref(){
		positions.add(new GroupTag("szemelynev", 1));
		positions.add(new GroupTag("elotag", 3));
		positions.add(new GroupTag("vezeteknev", 9));
		positions.add(new GroupTag("keresztnev", 10));
		// Group 1 is prefix plus two words, group 3 the prefix without its dot (alternatives in
		// 4–8), 9 and 10 the two words. The title group 11 must be present but is not tagged, so
		// szemelynev ends before it: 'dr. aaa bbb s.k.' gives elotag dr, vezeteknev aaa,
		// keresztnev bbb.
		String regexp = "((((fk)|(dr)|(ifj)|(id)|(özv))\\.[\n \t]*)([a-záéíóöőúüű]+) ([a-záéíóöőúüű]+))[\n \t]*((s\\.? ?k\\.)|(p\\.? ?hdgy)|(r\\. ?hdgy)|(r\\. ?szds)|(és tsa\\.)|(p\\. ?tzls)|(p\\.? ?szds)|(r\\.? ?tzls)|(r\\.? ?őrgy)|(r\\.? ?őrnagy)|(r\\.alezredes))";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * Egész név suffixummal (valaki valaki)+(s.k.|p.hdgy|r.hdgy|r.szds|és tsa.|p.tzls|p.szds|r.tzls|... ) =1;2;3 csoport
	 */
	public void nameSuffixWithoutPref(){
		positions.add(new GroupTag("szemelynev", 1));
		positions.add(new GroupTag("vezeteknev", 2));
		positions.add(new GroupTag("keresztnev", 3));
		// Any two letter-only words followed by one of the listed titles; group 1 spans both words
		// and excludes the title.
		String regexp = "(([a-záéíóöőúüű]+) ([a-záéíóöőúüű]+))[\n \t]*((s\\.? ?k\\.)|(p\\.? ?hdgy)|(r\\. ?hdgy)|(r\\. ?szds)|(és tsa\\.)|(p\\. ?tzls)|(p\\.? ?szds)|(r\\.? ?tzls)|(r\\.? ?őrgy)|(r\\.? ?őrnagy)|(r\\.alezredes))";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * (név: fk. valaki valaki) =16;17;23;24 csoport
	 */
	public void namePrefixWithPref(){
		positions.add(new GroupTag("szemelynev", 16));
		positions.add(new GroupTag("elotag", 17));
		positions.add(new GroupTag("vezeteknev", 23));
		positions.add(new GroupTag("keresztnev", 24));
		// Group 1 is a label with its colon (alternatives in 3–15) and group 16 the prefixed name
		// after it, so the label never enters szemelynev; prefixes take 18–22, putting the words
		// at 23 and 24. 'név: dr. aaa bbb' gives elotag dr, vezeteknev aaa, keresztnev bbb.
		String regexp = "(((min.)|(min)|(minősítette)|(an)|(an\\.)|(ea\\.)|(ea)|(anyja neve)|(előadó)|(vádlottként)|(védőként)|(tanuként)|(név))[\n \t]*:[ \t]*)(((fk)|(dr)|(ifj)|(id)|(özv))\\.[ \t]*([a-záéíóöőúüű]+) ([a-zÁáéíóöőúüű]+))";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * (név: valaki valaki) =16;17;18 csoport
	 */
	public void namePrefixWithoutPref(){
		positions.add(new GroupTag("szemelynev", 16));
		positions.add(new GroupTag("vezeteknev", 17));
		positions.add(new GroupTag("keresztnev", 18));
		// Same labels as namePrefixWithPref with no prefix, so the name is group 16 and its two
		// words 17 and 18.
		String regexp = "(((min.)|(min)|(minősítette)|(an)|(an\\.)|(ea\\.)|(ea)|(anyja neve)|(előadó)|(vádlottként)|(védőként)|(tanuként)|(név))[\n \t]*:[ \t]*)(([a-záéíóöőúüű]+) ([a-zÁáéíóöőúüű]+))";
		regexpAnnotate(regexp, positions, doc);
	}
	/* <END> SZEMELYNEV regexp. */
	
	/*<START> TELEFON regexp. */
	/**
	 * - (+36-|06-)?xy-...
	 * csoportok: 1, 7, 8
	 */
	public void phoneMobile(){
		positions.add(new GroupTag("telefonszam", 1));
		positions.add(new GroupTag("korzetkod", 7));
		positions.add(new GroupTag("hivoszam", 8));
		// A non-digit must stand on each side, so a longer digit run cannot match and a number at
		// the very start or end of the text is missed. For ' 06-30-1234567 ' group 1 is
		// '06-30-1234567', group 7 is 30 and group 8 is 1234567.
		String regexp = "[^0-9]((((\\+36)|(06))[-/\\s]{0,2})?(([0-9]{2})[-/\\s]{0,2})(([0-9]{7})|([0-9]{3}[-/\\s][0-9]{4})|([0-9]{4}[-/\\s][0-9]{3})|([0-9]{3}[-/\\s][0-9]{2}[-/\\s][0-9]{2})|([0-9]{2}[-/\\s][0-9]{3}[-/\\s][0-9]{2})|([0-9]{2}[-/\\s][0-9]{2}[-/\\s][0-9]{3})))[^0-9]";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/**
	 * - (+36-|06-|00xx-)?xy(-?)....
	 * csoportok: 1, 8, 9
	 */
	public void phoneLandline(){
		positions.add(new GroupTag("telefonszam", 1));
		positions.add(new GroupTag("korzetkod", 8));
		positions.add(new GroupTag("hivoszam", 9));
		// Adds a 00-plus-two-digits form (group 6), which moves the one-to-three-digit area code
		// to group 8 and the subscriber part to 9; that part is six or seven digits or split 3-3,
		// 3-4 or 4-3.
		String regexp = "[^0-9]((((\\+36)|(06)|(00[0-9]{2}))[\\)-/\\s]{0,2})?(([0-9]{1,3})[-/\\s]{0,2})(([0-9]{6,7})|([0-9]{3}[-/\\s][0-9]{3})|([0-9]{3}[-/\\s][0-9]{4})|([0-9]{4}[-/\\s][0-9]{3})))[^0-9]";
		regexpAnnotate(regexp, positions, doc);
	}
	/*<END> TELEFON regexp. */
	
	/*<START> E-MAIL regexp. */
	public void email(){
		positions.add(new GroupTag("emailcim", 0));
		// The span runs from the first non-space before '@' to the next whitespace, so punctuation
		// such as a comma right after the address stays inside it.
		String regexp = "\\S+@\\S+";
		regexpAnnotate(regexp, positions, doc);
	}
	/*<END> E-MAIL regexp. */

	/*<START> FEJLÉCBŐL! */
	/* Fejlécben: eljaras_sajatszam */
	public void sajatszam(){
		// '.' stops at line terminators, so group 1 runs to the end of the 'sajszam:' line; the
		// same span is offered first as eljaras, then as eljaras_sajatszam.
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_sajatszam", 1));
		String regexp = "sajszam: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* Fejlécben: eljaras_minosites */
	public void minosites(){
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_minosites", 1));
		String regexp = "minosites: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* Fejlécben: eljaras_kuldo_neve */
	public void kulneve(){
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_kuldo_neve", 1));
		String regexp = "kulneve: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}

	/* Fejlécben: eljaras_kuldo_szama */
	public void kulszam(){
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_kuldo_szama", 1));
		String regexp = "kulszam: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}

	/* Fejlécben: eljaras_eljaro_neve */
	public void eljneve(){
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_eljaro_neve", 1));
		String regexp = "eljneve: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* Fejlécben: eljaras_eljaro_szama */
	public void eljszam(){
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_eljaro_szama", 1));
		String regexp = "eljszam: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* Fejlécben: eljaras_jelleg */
	public void jelleg(){
		positions.add(new GroupTag("eljaras", 1));
		positions.add(new GroupTag("eljaras_jelleg", 1));
		String regexp = "jelleg: (.+)";
		regexpAnnotate(regexp, positions, doc);
	}
	
	/* Fejlécben: buncslekmeny -> a sima regexpAnnotate-tal szedi ki, utána a bűncselekmény-regexpek már megnevezést is keresnek. */
	public void bncs(){
		// The header line is annotated while headerBuncselDone is still false, so regexpAnnotate
		// gives it no btk name search and no refinement; setting the flag afterwards turns both on
		// for later recognizers.
		positions.add(new GroupTag("buncslekmeny", 1));
		String regexp = "buncsel: (.+)";
		regexpAnnotate(regexp, positions, doc);
		headerBuncselDone = true;
	}	
	/*<END> FEJLÉCBŐL! */
	
	/*<START> Konfigurációs cuccok. */
	/* A megadott kulcsokhoz tartozó azonosító metódusokat reflexióval hívja meg. */
	public void annotate(String[] methodsFromApplication) {
		// Each key must exist in methods: for an unknown key methods.get returns null and the
		// inner loop throws NullPointerException. getMethod finds only public methods whose
		// declared parameter types equal paramTypes. Keys run in the caller's order, so bncs must
		// come before buncselekmeny for names to be searched; a failing recognizer is printed and
		// the loop goes on.
		for(String m : methodsFromApplication){
			for(MethodParams mp : methods.get(m)){
				try {
					Method method = getClass().getMethod(mp.methodName, mp.paramTypes);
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
		}
	}
	
	/**
	 * Header recognizers run first, with bncs() between them, so sajatszam to kulszam run
	 * unrefined and eljneve, eljszam and jelleg refined; then the citation patterns, which by then
	 * search btk names, then the other patterns and last the lemma-list lookups.
	 */
	public void annotate() {
		
		// Fejlécben használt.
		sajatszam();
		minosites();
		kulneve();
		kulszam();
		bncs();
		eljneve();
		eljszam();
		jelleg();
				
		// Regexpek.
		buncselekmenyRegexpLong();
		buncselekmenyRegexpUtkozoMinosulo();
		buncselekmenyRegexpUtkozoAszerintMinosulo();
		buncselekmenyRegexpMinosuloBuntetendo();
		
		matcher(btk, new String[]{"buncslekmeny", "buncselekmeny_megnevezes"});
		
		dateWithEnding();
		date();
		dateWithMonthsInFull();
		datePlusDatewords();
		datePlusDatewordsWithMonthsInFull();
		shortDateWithSuffix();
		shortDateWithoutSuffix();
		phoneMobile();
		phoneLandline();
		email();
		nameSuffixWithPref();
		nameSuffixWithoutPref();
		namePrefixWithPref();
		namePrefixWithoutPref();
		placeWithDistrict();
		placeWithoutDistrict();
		placeWithoutZipWithDistrict();
		placeWithoutZipAndDistrict();
		placeWithoutZipAndDistrictAndCity();
		matcher(orszag, new String[]{"hely", "orszag"});
		matcher(telepulesMO, new String[]{"hely", "varos"});
		matcher(varos, new String[]{"hely", "varos"});
	}
	
	/**
	 * Looks up every occurrence of each lemma through hungess and offers each occurrence once per
	 * tag in tagHierarchy, in array order and always with refine on; for {hely, orszag} one hit
	 * gives a hely nominee, then an orszag nominee on the same span. An empty set adds nothing.
	 */
	public void matcher(Set<String> list, String[] tagHierarchy){
		boolean refine = true;
		for (String listElement : list) {
			Vector<Occurence> occurrences = hungess.signAllOccurancesByLemma(listElement, doc);
			if (occurrences.size() != 0) {
				for (Occurence o : occurrences) {
				}
			}
			for (Occurence occ : occurrences) {
				for (String tag : tagHierarchy) {
					addNewRBNominee(tag, occ.start, occ.end, refine);
				}
			}
		}
	}
	
	/**
	 * Összehasonlítja a rendszerszabályokban szereplő elemeket, megtartja
	 * a logikailag összeegyeztethetőeket.
	 * @param tag Az új elem besorolása.
	 * @param start Az új elem kezdőpozíciója.
	 * @param stop Az új elem vég pozíciója.
	 * @param refine Jelzőbit, hogy az elemeket határolni kell 
	 * a szó határokhoz.
	 */
	public void addNewRBNominee(String tag, int start, int stop, boolean refine) {
		// The sign is looked up with every 'I-' removed from the tag, so 'I-hely' and 'hely' give
		// the same sign; with refine set, both ends are moved by Application's token-boundary
		// helpers before any comparison.
		Nominee newNominee = new Nominee();
		newNominee.sign = getApplication().getSigns().get(tag.replace("I-", ""));
		newNominee.start = (refine) 
				? Application.refineStartPosToTokenBoundary(doc, start) : start;
		newNominee.stop = (refine) 
				? Application.refineStopPosToTokenBoundary(doc, stop) : stop;
		
		// Ha az új jelölés pontosan ugyanott van, mint a korábbi, nem
		// adjuk hozzá.
		for (Nominee actNom : possibleRBNotations) {
			// Entries equal by Nominee.equals stop the call before any overlap test.
			if (actNom.equals(newNominee)){
				return;
			}
		}
		// The first entry that decides ends the call: the new span encloses it, it encloses the
		// new span, or they partly overlap. Disjoint spans, and new-encloses-entry cases of
		// differing root status, move on to the next entry; if none decides, the nominee is
		// appended.
		int i = 0;
		for (; i < possibleRBNotations.size(); ++i) {
			Nominee actNominee = possibleRBNotations.get(i);			
			/*
			 * Megegyezik valamelyik koordináta, de a másik nem. LEHETSÉGES
			 * EGYEZÉS.
			 */
			if (((actNominee.start == newNominee.start) && (actNominee.stop < newNominee.stop)) 				
					|| ((actNominee.start > newNominee.start) && (actNominee.stop == newNominee.stop))
					|| ((actNominee.start > newNominee.start) && (actNominee.stop < newNominee.stop))) {
				// Mindkettő root vagy egyik sem.
				if (signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign)) {
					/*
					 * Céljaink: 1., aminek nagyobb a jelentősége (hosszabb) kerüljön be, 2.,
					 * a régebbi gyermekei tűnjenek el.
					 */
					
					Sign nSign = actNominee.sign;
					int nStart = actNominee.start;
					int nStop = actNominee.stop;
					
					// Worked case: entry [5,10] and new [5,20] of equal root status; the entry is
					// removed, and if both share a tag, entries inside [5,10] for which
					// signs.isParent(removed sign, entry sign) holds are removed too, then [5,20]
					// is appended.
					possibleRBNotations.remove(i);

					// Beállítjuk, hogy a régi észlelés ne legyen már nominált.
					if (newNominee.sign.getTag().equals(actNominee.sign.getTag())) {
						// j advances only when nothing is removed, because remove(j) shifts the
						// next entry into slot j.
						for (int j = 0; j < possibleRBNotations.size();) {
							// Amelyek a töröltnek gyermekei és koordinátáik
							// belül vannak a törölt elem koordinátáin.
							if ((possibleRBNotations.get(j) != null)
									&& (signs.isParent(nSign, possibleRBNotations.get(j).sign))
									&& (possibleRBNotations.get(j).start >= nStart)
									&& (possibleRBNotations.get(j).stop <= nStop)) {
								possibleRBNotations.remove(j);
							} else {
								j++;
							}
						}
					}
					// Returns at once, since the removals above have shifted the indices the outer
					// loop walks.
					possibleRBNotations.add(newNominee);
					return;
				}
			} else {
				/*
				 * A régen jelölt jelölésen belül található az új jelölés.
				 */
				if (((actNominee.start < newNominee.start) && (actNominee.stop > newNominee.stop))
						|| ((actNominee.start == newNominee.start) && (actNominee.stop > newNominee.stop))
						|| ((actNominee.start < newNominee.start) && (actNominee.stop == newNominee.stop))) {
					
					// Mindkettő root vagy mindkettő nem root -> nem egyezik.
					if (signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign)) {
						// An enclosed span of the same root status as its encloser is discarded,
						// e.g. new [6,8] inside entry [5,10].
						return;
					} else {
						// Otherwise the enclosed span is kept only if the encloser's sign is its
						// parent and no entry crosses one of its ends; for new [6,8] inside
						// [5,10], an entry [7,12] or [3,7] blocks it.
						if (signs.isParent(actNominee.sign, newNominee.sign)) {
							for (int j = 0; j < possibleRBNotations.size(); j++) {
								Nominee tmp = possibleRBNotations.get(j);
								if (tmp == null) {
									continue;
								}
								if (((tmp.start > newNominee.start) && (tmp.start < newNominee.stop) && (tmp.stop > newNominee.stop))
										|| ((tmp.start < newNominee.start) && (tmp.stop > newNominee.start) && (tmp.stop < newNominee.stop))) {
									return;
								}
								
							}
							possibleRBNotations.add(newNominee);
							return;
						} else {
							return;
						}
					}
				} else {
					/*
					 * A régi és az új jelölés kicsit átfedi egymást.
					 */
					if (((actNominee.start > newNominee.start) && (actNominee.stop > newNominee.stop) && (newNominee.stop > actNominee.start))
							|| ((actNominee.start < newNominee.start) && (newNominee.start < actNominee.stop) && (actNominee.stop < newNominee.stop))) {
						// A partial overlap, such as entry [5,10] against new [8,15] or [2,7],
						// drops the new nominee.
						return;						
					} else {
						// Disjoint spans and spans that only touch, such as [5,10] and [10,15],
						// decide nothing.
						continue;
					}
				}
			}
		}
		// Reached for an empty list, only disjoint entries, or entries enclosed by the new span
		// with a different root status.
		possibleRBNotations.add(newNominee);
	}
	
	/**
	 * Összehasonlítja a megadott listában szereplő elemeket, megtartja
	 * a logikailag összeegyeztethetőeket.
	 * @param notations Nomineek listája
	 * @param tag Az új elem besorolása.
	 * @param start Az új elem kezdőpozíciója.
	 * @param stop Az új elem vég pozíciója.
	 * @param refine Jelzőbit, hogy az elemeket határolni kell 
	 * a szó határokhoz.
	 */
	public void addNewCRFNominee(Vector<Nominee> notations, String tag, int start, int stop, boolean refine) {
		// Same merging rules as addNewRBNominee, applied to the vector passed in instead of
		// possibleRBNotations.
		Nominee newNominee = new Nominee();
		newNominee.sign = getApplication().getSigns().get(tag.replace("I-", ""));
		newNominee.start = (refine) 
				? Application.refineStartPosToTokenBoundary(doc, start) : start;
		newNominee.stop = (refine) 
				? Application.refineStopPosToTokenBoundary(doc, stop) : stop;
		
		// Ha az új jelölés pontosan ugyanott van, mint a korábbi, nem
		// adjuk hozzá.
		for (Nominee actNom : notations) {
			if (actNom.equals(newNominee)){
				return;
			}
		}
		int i = 0;
		for (; i < notations.size(); ++i) {
			Nominee actNominee = notations.get(i);			
			/*
			 * Megegyezik valamelyik koordináta, de a másik nem. LEHETSÉGES
			 * EGYEZÉS.
			 */
			if (((actNominee.start == newNominee.start) && (actNominee.stop < newNominee.stop)) 				
					|| ((actNominee.start > newNominee.start) && (actNominee.stop == newNominee.stop))
					|| ((actNominee.start > newNominee.start) && (actNominee.stop < newNominee.stop))) {
				// Mindkettő root vagy egyik sem.
				if (signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign)) {
					/*
					 * Céljaink: 1., aminek nagyobb a jelentősége (hosszabb) kerüljön be, 2.,
					 * a régebbi gyermekei tűnjenek el.
					 */
					
					Sign nSign = actNominee.sign;
					int nStart = actNominee.start;
					int nStop = actNominee.stop;
					
					// As in addNewRBNominee, the call returns right after these removals and the
					// append, so the outer index is not used again.
					notations.remove(i);

					// Beállítjuk, hogy a régi észlelés ne legyen már nominált.
					if (newNominee.sign.getTag().equals(actNominee.sign.getTag())) {
						for (int j = 0; j < notations.size();) {
							// Amelyek a töröltnek gyermekei és koordinátáik
							// belül vannak a törölt elem koordinátáin.
							if ((notations.get(j) != null)
									&& (signs.isParent(nSign, notations.get(j).sign))
									&& (notations.get(j).start >= nStart)
									&& (notations.get(j).stop <= nStop)) {
								notations.remove(j);
							} else {
								j++;
							}
						}
					}
					notations.add(newNominee);
					return;
				}
			} else {
				/*
				 * A régen jelölt jelölésen belül található az új jelölés.
				 */
				if (((actNominee.start < newNominee.start) && (actNominee.stop > newNominee.stop))
						|| ((actNominee.start == newNominee.start) && (actNominee.stop > newNominee.stop))
						|| ((actNominee.start < newNominee.start) && (actNominee.stop == newNominee.stop))) {
					
					// Mindkettő root vagy mindkettő nem root -> nem egyezik.
					if (signs.isRoot(newNominee.sign) == signs.isRoot(actNominee.sign)) {
						return;
					} else {
						if (signs.isParent(actNominee.sign, newNominee.sign)) {
							for (int j = 0; j < notations.size(); j++) {
								if (notations.get(j) == null) {
									continue;
								}
								if (((notations.get(j).start > newNominee.start) && (notations.get(j).start < newNominee.stop) && (notations.get(j).stop > newNominee.stop))
										|| ((notations.get(j).start < newNominee.start) && (notations.get(j).stop > newNominee.start) && (notations.get(j).stop < newNominee.stop))) {
									return;
								}
								
							}
							notations.add(newNominee);
							return;
						} else {
							return;
						}
					}
				} else {
					/*
					 * A régi és az új jelölés kicsit átfedi egymást.
					 */
					if (((actNominee.start > newNominee.start) && (actNominee.stop > newNominee.stop) && (newNominee.stop > actNominee.start))
							|| ((actNominee.start < newNominee.start) && (newNominee.start < actNominee.stop) && (actNominee.stop < newNominee.stop))) {
						return;						
					} else {
						continue;
					}
				}
			}
		}
		notations.add(newNominee);
	}
	
	/*-----------------------------------------------------------------------*
	 * Reguláris kifejezéseken alapuló annotálás.
	 *-----------------------------------------------------------------------*/
	/**
	 * @param regexp A reguláris kifejezés.
	 * @param positions A címkék és a hozzájuk tartozó csoportsorszámok.
	 * @param doc A szöveges dokumentum, amin a mintaillesztés folyik.
	 */
	private void regexpAnnotate(String regexp, Vector<GroupTag> positions, String doc){
		// The pattern is compiled on every call and run over a lowercase copy of doc, while every
		// substring below is cut from the original doc at the same offsets.
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(doc.toLowerCase());
		// Refinement follows headerBuncselDone, except that a positions list starting with datum
		// keeps exact regex spans for all its tags.
		boolean refine = headerBuncselDone;
		if(positions.firstElement().getTag().equals("datum")){ /* hiba lesz, ha üres a positions vektor! */
			refine = false;
		}
		while (matcher.find()) {
			for(GroupTag gt : positions){
				// For a group that took no part in the match, start and end return -1; only the
				// generic branch below checks the group before adding.
				int startPos = matcher.start(gt.getNthGroup());
				int stopPos = matcher.end(gt.getNthGroup());
				// The whole match is scanned for the first btk entry it contains, in the set's
				// iteration order; the check is case-sensitive and runs on the original-case text.
				if(gt.tag.equals("buncslekmeny") && headerBuncselDone){
					String buncslekmeny = doc.substring(matcher.start(), matcher.end());
					String megnevezes = "";
					for(String buncsel : btk){
						if( buncslekmeny.contains(buncsel)){
							megnevezes = buncsel;
							break;
						}
					}
					addNewRBNominee(gt.getTag(), startPos, stopPos, refine);
					if(megnevezes.length() != 0){
						// The name's offset inside the whole match is added to the start of the
						// whole match (matcher.start()), whichever group buncslekmeny is tagged on.
						int megnevezesStart = matcher.start() + buncslekmeny.indexOf(megnevezes);
						int megnevezesStop = matcher.start() + buncslekmeny.indexOf(megnevezes) + megnevezes.length();
						addNewRBNominee("buncselekmeny_megnevezes", megnevezesStart, megnevezesStop, refine);
					}										
				} else if(gt.tag.equals("hely")){
					/* A cím előtt álló országnevet is a helyhez vesszük. */
					int plusStart = (startPos > 2)?(startPos-3):(startPos);
					plusStart = Application.refineStartPosToTokenBoundary(doc, plusStart);
					String teljesHely = doc.substring(plusStart, stopPos);
					String prefCountry = "";					
					for(String country : orszag){
						if(teljesHely.startsWith(country)){
							prefCountry = country;
						}
					}
					if(!prefCountry.equals("")){
						addNewRBNominee(gt.getTag(), plusStart, stopPos, refine);
						addNewRBNominee("orszag", plusStart, plusStart + prefCountry.length(), refine);
					}else{
						addNewRBNominee(gt.getTag(), startPos, stopPos, refine);
					}
				} else {
					// Skips a group that did not take part in this match.
					if(matcher.group(gt.getNthGroup()) != null){
						if(gt.tag.equals("telefonszam")){
							// Csak legalább 7 hosszú számot jelölünk, és az előtte álló szó nem lehet fejléc-kulcs.
							// A skipped number drops the rest of the match, its area code and
							// subscriber number too.
							if(stopPos - startPos < 7){
								break;
							}
							// For 'sajszam: 1234567' prevWord returns 'sajszam:', so that number
							// is skipped.
							String prevWord = prevWord(doc, startPos, stopPos);
							if(prevWord.contains("doktip") || 
									prevWord.contains("sajszam") ||
									prevWord.contains("kulszam")){
								System.out.println("\t@@SKIP --> " + prevWord +"\t" + doc.substring(startPos, stopPos));
								break;
							}
						}						
						addNewRBNominee(gt.getTag(), startPos, stopPos, refine);
					}	
				}
			}
		}
		positions.clear(); /* minden regexp után töröljük a címkéket */
	}
	
	private String prevWord(String doc, int start, int stop){
		// prevEnd is the last space at or before start, and prevStart the character after the
		// space before it, or 0 when there is none. In 'sajszam: 1234567' with start 9, prevEnd is
		// 8 and prevStart 0, giving 'sajszam:'. With no space before start, prevEnd is -1 and the
		// result is empty.
		int prevEnd = doc.lastIndexOf(" ", start);
		int prevStart = doc.lastIndexOf(" ", prevEnd - 1) + 1;
		if ((prevStart >= 0) && (prevEnd > prevStart)) {
			return doc.substring(prevStart, prevEnd).toLowerCase();
		} else {
			return "";
		}
	}		
	
	/*-----------------------------------------------------------------------*
	 * Annotáció összevetése a szabályok alapján.
	 *-----------------------------------------------------------------------*/
	protected void replaceWithRuleBasedSign(Vector<Nominee> rb, Vector<Nominee> crf, String doc) {
		// For the five tags in s, every CRF nominee is removed from crf in place and each
		// rule-based nominee with such a tag is copied in as a new Nominee whose sign is looked up
		// again in signs, so for these tags crf ends up holding the rule-based spans. Tags not in
		// s, such as eljaras_minosites and eljaras_jelleg, keep what crf already held.
		String s[] = {"eljaras_kuldo_szama", "eljaras_eljaro_neve", "eljaras_kuldo_neve", "eljaras_sajatszam", "eljaras_eljaro_szama"};
		HashSet<String> toRemove = new HashSet<String>();
		toRemove.addAll(Arrays.asList(s));
		int size = crf.size();
		int origiSize = crf.size();
		// i stays put after a removal while size shrinks, because remove(i) shifts the next entry
		// into slot i.
		for (int i = 0; i < size;) {
			if (toRemove.contains(crf.get(i).sign.getTag())) {
				crf.remove(i); 
				size--;
				continue;
			}
			i++;
		}
		if (origiSize != crf.size()) {
		}
		origiSize = crf.size();
		for (Nominee n : rb) {
			if (toRemove.contains(n.sign.getTag())) {
				crf.add(new Nominee(signs.get(n.sign.getTag()), n.start, n.stop));
			}
		}
		if (origiSize != crf.size()) {
		}
	}
	
	/*-----------------------------------------------------------------------*
	 * Metódusok az eredmények lekérdezéséhez.
	 *-----------------------------------------------------------------------*/
	
	/**
	 * @return Az annotátor által talált elemek.
	 */
	public Vector<Nominee> getPossibleRBNotations() {
		// Returns the field itself, so callers see later changes and their own edits reach the
		// annotator.
		return possibleRBNotations;
	}
	
	/**
	 * @return Az annotátor által talált elemek.
	 */
	public Vector<Nominee> getPossibleCRFNotations() {
		// Returns the field itself; addNewCRFNominee can maintain it when handed this vector.
		return possibleCRFNotations;
	}
	
	/**
	 * Reflection entry: method name, the argument values passed to invoke and the declared
	 * parameter types getMethod must match; the arguments are fixed when uploadMethods runs.
	 */
	private class MethodParams {
		String methodName;
		Object[] params;
		Class<?>[] paramTypes;
		
		public MethodParams(String methodName, Object[] params, Class<?>[] paramTypes){
			this.methodName = methodName;
			this.params = params;
			this.paramTypes = paramTypes;
		}
	}
}
