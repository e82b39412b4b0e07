/*
 * Compares two IOB-style files line by line and prints per-label precision, recall and F-measure
 * for four label pairings. Each five-token line has tokens 1–4 stripped of "I-", "B-" and "RB_".
 * Token 1 is scored against token 3 (first order) and token 2 against token 4 (second order),
 * separately for each file, into four maps of Stat counters. printStat then prints each label's
 * scores and an average F-measure weighted by each label's match+miss+wrong count.
 */
package test;

import hu.gardaria.rgai.string.TextFile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class IOBDebugger{

    HashMap<String, Stat> file_fo1 = new HashMap<String, Stat>();
    HashMap<String, Stat> file_so1 = new HashMap<String, Stat>();
    HashMap<String, Stat> file_fo2 = new HashMap<String, Stat>();
    HashMap<String, Stat> file_so2 = new HashMap<String, Stat>();

    /**
     * Divisors for the per-label weight share that printStat prints: the first-order maps use foW
     * and the second-order maps use soW.
     */
    private final int foW = 52888;
    private final int soW = 28387;
    
    
    DecimalFormat d = null;
    
    public IOBDebugger(){
        d = new DecimalFormat("0.000");
    }
    
    public void debug(String iob1, String iob2)
    throws Exception{
        TextFile tf1 = new TextFile(iob1);
        TextFile tf2 = new TextFile(iob2);
        // Only tf1 drives the loop, and line N of the second file is paired with line N of the
        // first.
        while (tf1.hasNext()){
            String line1 = tf1.next();
            String line2 = tf2.next();
            String[] split1 = line1.split(" ");
            String[] split2 = line2.split(" ");
            // Lines without exactly five tokens, such as blank separators, are skipped for both
            // files together.
            if (split1.length != 5) continue;
            for (int i=1; i<split1.length; i++){
                // replace removes every occurrence, not only a prefix: "B-RB_name" becomes
                // "RB_name" and then "name".
                split1[i] = split1[i].replace("I-", "");
                split1[i] = split1[i].replace("B-", "");
                split1[i] = split1[i].replace("RB_", "");
                
                
                split2[i] = split2[i].replace("I-", "");
                split2[i] = split2[i].replace("B-", "");
                split2[i] = split2[i].replace("RB_", "");
            }
            
            processLine(split1[1], split1[3], file_fo1);
            processLine(split1[2], split1[4], file_so1);
            processLine(split2[1], split2[3], file_fo2);
            processLine(split2[2], split2[4], file_so2);
            
        }
        System.out.println("First order 1");
        printStat(file_fo1, foW);
        System.out.println("");
        System.out.println("First order 2");
        printStat(file_fo2, foW);
        System.out.println("");
        System.out.println("Second order 1");
        printStat(file_so1, soW);
        System.out.println("");
        System.out.println("Second order 2");
        printStat(file_so2, soW);
    }
    
    /**
     * weight only scales the printed share; the average uses raw counts. For example, F 80 with
     * count 3 and F 50 with count 1 give (240+50)/4 = 72.5. An empty map makes the average a 0/0
     * division.
     */
    private void printStat(HashMap<String, Stat> stat, double weight){
        int allWeight = 0;
        double fSum = 0;
        for (Map.Entry<String, Stat> e : stat.entrySet()){
            System.out.print(e.getKey() + " _ " +  e.getValue());
            int thisWeight = e.getValue().match + e.getValue().miss + e.getValue().wrong; 
            double normalizedWeight = thisWeight / weight;
            System.out.println(" - weight: " + normalizedWeight);
            allWeight += thisWeight;
            fSum += e.getValue().getFmeasure() * thisWeight;
        }
        System.out.println(d.format(fSum/allWeight));
        System.out.println("allWeight = " + allWeight);
    }
    
    /**
     * Scores one token under et's label, or under rb's label when et is "O". Equal labels count as
     * a match. A different non-O rb counts as wrong, and rb "O" counts as a miss. et "O" with a
     * non-O rb counts as oversign. A token where both are "O" is ignored.
     */
    private void processLine(String et, String rb, HashMap<String, Stat> stat){
        String word = et.equals("O") == true ? rb : et; 
        
        if (word.equals("O"))
            return;
        
        if (!stat.containsKey(word)){
            stat.put(word, new Stat());
        }
        
        if (!et.equals("O")){
            if (et.equals(rb)){
                stat.get(word).match++;
            }
            else if (!et.equals(rb) && !rb.equals("O"))
                stat.get(word).wrong++;
            else if (rb.equals("O"))
                stat.get(word).miss++;
        }
        else if (!rb.equals("O"))
            stat.get(word).oversign++;
    }
    
    /**
     * Inner (non-static) class, so toString can use the outer DecimalFormat d.
     */
    private class Stat{
        int match = 0;
        int miss = 0;
        int wrong = 0;
        int oversign = 0;
        
        public String toString(){
            double p = getPrecision();
            double r = getRecall();
            double f = getFmeasure();
            return "p(" + d.format(p) + ")" + ", r(" + d.format(r) + ")" + ", F(" + d.format(f) + ")"; 
        }
        
        public double getPrecision(){
            // The denominator is zero only when match is zero, giving NaN rather than infinity, so
            // the NaN check yields 0.
            double p = (match*100.00) / (match+oversign);
            if (Double.isNaN(p)) return 0;
            else return p;
        }
        
        public double getRecall(){
            double r = (match*100.00) / (match + miss + wrong);
            if (Double.isNaN(r)) return 0;
            else return r;
        }
        
        public double getFmeasure(){
            double r = getRecall(); 
            double p = getPrecision();
            // Harmonic mean: p 50 and r 100 give 2*100*50/150 = 66.67; when both are 0 the NaN
            // becomes 0.
            double f = (2*r*p) / (r+p);
            if (Double.isNaN(f)) return 0;
            else return f;
        }
        
            
    }
    
    public static void main(String[] args){
        try{
            new IOBDebugger().debug("model/police_er.iob", "model/_police_er.iob");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
