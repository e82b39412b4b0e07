/*
 * Runs four date-matching regular expressions against a fixed sample string and prints each match
 * and chosen capture groups. Before each run the constructor fills the shared positions vector
 * with GroupTag pairs of a tag and a group number. It passes the vector to regexpAnnotate, then
 * clears it so the next pattern starts with its own list. The patterns cover a year with "év",
 * year plus month, year plus month plus day, and month plus day. A month may be Roman numerals,
 * digits or Hungarian month names.
 */
package test;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nlputils.HungarianGuesser;

public class Test {
    private Vector<GroupTag> positions = new Vector<GroupTag>();
    private HungarianGuesser hungess = null;

    public Test() throws Exception{
        String doc = "   2007. évben ";
        positions.add(new GroupTag("datum", 2));
        positions.add(new GroupTag("ev", 3));

        // For the sample, group 2 is "2007. évben" and group 3 is "2007". The sample has no month
        // after the year, so the later patterns print only the document.
        regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9]{2})(-as|-es|-os|-ös)?[\\.\\s]+(év)(ben|i|re|hez|nek|vel|et)?)(\\s|\\z|\\W)", positions, doc);
        positions.clear();
        
        positions.add(new GroupTag("datum", 2));
        positions.add(new GroupTag("ev", 4));
        // Group 4 is the bare year; group 9 is the whole month alternation, including Roman,
        // numeric and named months.
        positions.add(new GroupTag("honap", 9));
        regexpAnnotate("(\\s|\\b|\\A|\\W)((([12][90][0-9]{2})(-as|-es|-os|-ös)?[\\.\\s]+(év(i)?\\s+)?)((([ixv]{1,4})|([01]?[0-9])" +
                "|(jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)|(január)|(február)|(március)|(április)|(május)|" +
                "(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))[\\.\\s]+(hó(nap)?)?((j?á?tól)|(j?é?től)|(j?é?ben)|(j?á?ban)|(i)|(j?(e|a))|(j?(é|á)?ig)|(r(e|a))|(j?(á|é)?t))?))(\\s|\\z|\\W)"
                , positions, doc);
        positions.clear();
        
        positions.add(new GroupTag("datum", 2));
        positions.add(new GroupTag("ev", 3));
        positions.add(new GroupTag("honap", 7));
        // Group 36 follows the 2 month-number groups (8–9), the 12 short names (10–21), the 12
        // full names (22–33) and the "hó(nap)" groups (34–35).
        positions.add(new GroupTag("nap", 36));
        regexpAnnotate("(\\s|\\b|\\A|\\W)(([12][90][0-9]{2})(-as|-es|-os|-ös)?[\\.\\s]+(év(i)?)?\\s*(([ixv]{1,4})|([01]?[0-9])" +
                "|(jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)|(január)|(február)|(március)|(április)|(május)|" +
                "(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))[\\.\\s]+(hó(nap)?\\s+)?([0-3]?[0-9])\\.?\\-?((én)|(án)|(i)|(tól)|(től)|(e)|(ei))?(\\s*nap((i)|(ja)|(ján)|(jától))?)?)(\\s|\\z|\\W)", positions, doc);

        positions.clear();
        
        positions.add(new GroupTag("datum", 2));
        positions.add(new GroupTag("honap", 3));
        // With no year prefix the numbering shifts: the month alternatives occupy 4–29, so the day
        // lands at group 32.
        positions.add(new GroupTag("nap", 32));
        regexpAnnotate("(\\s|\\b|\\A|\\W)((([ixv]{1,4})|([01]?[0-9])" +
                "|(jan)|(febr)|(márc)|(ápr)|(máj)|(jún)|(júl)|(aug)|(szept)|(okt)|(nov)|(dec)|(január)|(február)|(március)|(április)|(május)|" +
                "(június)|(július)|(augusztus)|(szeptember)|(október)|(november)|(december))[\\.\\s]+(hó(nap)?\\s+)?([0-3]?[0-9])\\.?\\-?((én)|(án)|(i)|(tól)|(től)|(e)|(ei))?(\\s*nap((i)|(ja)|(ján)|(jától))?)?)(\\s|\\z|\\W)", positions, doc);

    }
    
    
    private void regexpAnnotate(String regexp, Vector<GroupTag> positions, String doc){
        Pattern pattern = Pattern.compile(regexp);
        // The lowercased text lets month names and "év" match regardless of case, and the printed
        // groups are lowercase.
        Matcher matcher = pattern.matcher(doc.toLowerCase());
        System.out.println("\ndoc = " + doc);
        while (matcher.find()){
            System.out.println("matcher.group() = " + matcher.group());
            for (GroupTag gt : positions){
                // group(n) gives null for a group that took no part, and throws if n exceeds the
                // pattern's group count.
                System.out.println("matcher.group(" + gt.getNthGroup() + " - " + gt.getTag() + ") = " + matcher.group(gt.getNthGroup()));
            }
        }
    }
    
    public static void main(String[] args) {
        try{
            new Test();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Pairs a label with the capture-group number that regexpAnnotate prints under it.
     */
    private class GroupTag{
        private String tag ;
        private int nthGroup;

        public GroupTag(String tag, int nthGroup){
            this.tag = tag;
            this.nthGroup = nthGroup;
        }
        
        public String getTag(){
            return this.tag;
        }

        
        public int getNthGroup(){
            return this.nthGroup;
        }
    }
}
