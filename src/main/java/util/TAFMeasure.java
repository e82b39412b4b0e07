/*
 * Scores a sequence labeller's tags against reference ("etalon") tags and writes a diagnostic log
 * for each input file. Each addSentence call turns the B-/I- tag vectors of one sentence into span
 * maps through phraseSearcherFromVector. It then adds exact-span counts per label through update,
 * and writeLog classifies the disagreements and appends them to the current file's log. Counts
 * accumulate in measured across all sentences, and the precision, recall and F getters turn them
 * into percentages, either per label or summed over labels. The log writer, current file name,
 * pending debug lines and output folder are static, so every instance shares them, and each
 * constructor replaces the collector and the folder.
 */
package util;

import converter.TokenAnnotations;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class TAFMeasure
{
    /**
     * Running totals per label, keyed by the bare name without B- or I-. An entry appears once
     * update has seen the label, even if all its counts are zero.
     */
    private Map<String, Measures> measured = new HashMap<String, Measures>();
    /**
     * Every bare label seen so far on either side. It grows across sentences and drives span
     * extraction, the update calls and the report loops.
     */
    private HashSet<String> labels = new HashSet<String>();

    private static BufferedWriter log = null;
    private static String currFname = null;
    /**
     * Debug lines for the current file. They are emptied after each sentence when print is set,
     * and whenever the log switches to another file.
     */
    private static List<DebugLine> lineCollector = null;

    /**
     * Name of the subfolder under debug/ that receives this run's logs. It ends in a slash so file
     * names can be appended directly.
     */
    private static String actDebugFolder = null;


    /**
     * When false, writeLog still builds its debug lines but never writes them.
     */
    private boolean print;

    /**
     * The fields are floats so the getters divide without integer truncation.
     */
    private class Measures
    {
        public float truepositive;
        public float numLabeled;
        public float numEtalon;

        public Measures()
        {
            truepositive = 0;
            numLabeled = 0;
            numEtalon = 0;
        }
    }

    public TAFMeasure(boolean print)
    {
        super();
        this.print = print;
        lineCollector = new ArrayList<DebugLine>();
        // The folder name is a timestamp down to the second, so a run started in a different
        // second gets its own folder.
        actDebugFolder = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss").format(new Date()) + "/";
        // mkdir creates only the last level, so debug/ must already exist for the folder to be
        // made.
        if(!new File("debug/" + actDebugFolder).isDirectory()) new File("debug/" + actDebugFolder).mkdir();
    }

    /**
     * The log is reopened only when the file name changes. The collected lines are cleared at the
     * same point, and after each sentence's lines are written.
     */
    private void changeLogFile(String fName)
    {
        try
        {
            if(currFname == null || !currFname.equals(fName))
            {
                currFname = fName;
                // The first call finds log null and only opens a writer. Later switches flush and
                // close the previous file first.
                if(log != null)
                {
                    log.flush();
                    log.close();
                    // This drops lines still pending from the previous file, which can only happen
                    // when print is false.
                    lineCollector.clear();
                }
                openLogFile();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openLogFile()
    {
        try
        {
            // The log name is the input name with its last extension replaced by .log, so a.b.txt
            // becomes a.b.log. The name must therefore contain a dot. The log is written in
            // ISO-8859-2.
            log = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("debug/" + actDebugFolder + currFname.substring(0, currFname.lastIndexOf(".")) + ".log"), "ISO-8859-2"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Egy mondat etalon (l) és prediction (r) címkéit hozzáadja a mérésekhez.
     * Logol is
     */
    public void addSentence(Vector<String> l, Vector<String> r, Vector<TokenAnnotations> ann, String doc, String fileName)
    {
		System.out.print("");
		// Tags whose name, once B- and I- are removed, is torlendo are rewritten to O in the
		// caller's own vectors, so they score as outside any phrase.
		for(int i = 0; i < l.size(); i++)
		{
			String s = l.get(i);
			s = s.replace("B-", "");
			s = s.replace("I-", "");
			if(s.equals("torlendo")) l.set(i, "O");
		}
		for(int i = 0; i < r.size(); i++)
		{
			String s = r.get(i);
			s = s.replace("B-", "");
			s = s.replace("I-", "");
			if(s.equals("torlendo")) r.set(i, "O");
		}
		System.out.print("");
        // This loop works on copies of the tags. It records each bare non-O name in labels.
        for(String s : l)
        {
        	s = s.replace("B-", "");
            s = s.replace("I-", "");
        	if(!s.equals("O"))
        	{
        		if(s.equals("torlendo")) System.out.println("KURVA");
        		labels.add(s);
        	}
        }
        for(String s : r)
        {
        	s = s.replace("B-", "");
        	s = s.replace("I-", "");
        	if(!s.equals("O"))
        	{
        		if(s.equals("torlendo")) System.out.println("KURVA");
        		labels.add(s);
        	}
        }
        // labels must be complete before phraseSearcherFromVector runs, because it recognises only
        // tags of known labels. update runs for every label known so far, including labels absent
        // from this sentence, which add zeros.
        for(String label : labels)
        {
            update(phraseSearcherFromVector(l), phraseSearcherFromVector(r), label);
        }
        writeLog(phraseSearcherFromVector(l), phraseSearcherFromVector(r), ann, doc, fileName);
    }

    /**
     * Span keys are "start,stop" inclusive token indices, ordered as strings by the TreeMaps. The
     * positions of the debug lines are character offsets taken from ann, so ann needs an entry for
     * every token index.
     */
    private void writeLog(TreeMap<String, String> etalon, TreeMap<String, String> prediction, Vector<TokenAnnotations> ann, String doc, String fileName)
    {
        try
        {
            changeLogFile(fileName);
            // The arrays hold the entries in the same order that the later entrySet loops visit
            // them. This lets a counter taken during iteration map back to its entry.
            Map.Entry<String, String>[] etalonArr = new Map.Entry[etalon.size()];
            Map.Entry<String, String>[] predictionArr = new Map.Entry[prediction.size()];
            int i = 0;
            for(Map.Entry<String, String> e : etalon.entrySet()) etalonArr[i++] = e;
            i = 0;
            for(Map.Entry<String, String> p : prediction.entrySet()) predictionArr[i++] = p;

            for(Map.Entry<String, String> e : etalon.entrySet())
            {
                String etSpl[] = e.getKey().split(",");
                int etStart = Integer.parseInt(etSpl[0]);
                int etStop = Integer.parseInt(etSpl[1]);
                String val = prediction.get(e.getKey());
                // A mismatch is the same span carrying a different label.
                if(val != null && !e.getValue().equals(val)) lineCollector.add(new DebugLine(ann.get(etStart).start, ann.get(etStop).stop, "#mismatch\t" + getAnnotationPart(ann, etStart, etStop, doc) + "\t" + e.getValue() + "\t" + val));
            }

            //3. lefedések vizsgálata: többszörös zabálások
            int prInd = 0;
            int etInd = 0;
            // etalonCover maps an etalon index to the prediction indices whose spans lie inside
            // it, shared ends included, so identical spans cover each other. predictionCover holds
            // the reverse relation.
            HashMap<Integer, Set<Integer>> etalonCover = new HashMap<Integer, Set<Integer>>();
            HashMap<Integer, Set<Integer>> predictionCover = new HashMap<Integer, Set<Integer>>();

            //az etalon tag teljesen lefedi a prediction tagot
            for(Map.Entry<String, String> e : etalon.entrySet())
            {
                String etSpl[] = e.getKey().split(",");
                int etStart = Integer.parseInt(etSpl[0]);
                int etStop = Integer.parseInt(etSpl[1]);
                prInd = 0;
                for (Map.Entry<String, String> p : prediction.entrySet())
                {
                    String prSpl[] = p.getKey().split(",");
                    int prStart = Integer.parseInt(prSpl[0]);
                    int prStop = Integer.parseInt(prSpl[1]);
                    if(etStart <= prStart && etStop >= prStop) put(etalonCover, etInd, prInd);
                    ++prInd;
                }
                ++etInd;
            }


            //a prediction tag teljesen lefedi az etalon tagot
            prInd = 0;
            etInd = 0;
            for (Map.Entry<String, String> p : prediction.entrySet())
            {
                String prSpl[] = p.getKey().split(",");
                int prStart = Integer.parseInt(prSpl[0]);
                int prStop = Integer.parseInt(prSpl[1]);
                etInd = 0;
                for (Map.Entry<String, String> e : etalon.entrySet())
                {
                    String etSpl[] = e.getKey().split(",");
                    int etStart = Integer.parseInt(etSpl[0]);
                    int etStop = Integer.parseInt(etSpl[1]);
                    if(prStart <= etStart && prStop >= etStop) put(predictionCover, prInd, etInd);
                    ++etInd;
                }
                ++prInd;
            }

            //3.1 melyik etalon tag hány prediction tagot fed le
            HashSet<Integer> predictionIgnore = new HashSet<Integer>();
            for(Map.Entry<Integer, Set<Integer>> e : etalonCover.entrySet())
            {
                // Only an etalon span that contains two or more predicted spans is logged, with
                // the count followed by the text and label of each contained span.
                if(e.getValue().size() > 1)
                {
                    Map.Entry<String, String> et = etalonArr[e.getKey()];
                    String etSpl[] = et.getKey().split(",");
                    int etStart = Integer.parseInt(etSpl[0]);
                    int etStop = Integer.parseInt(etSpl[1]);
                    StringBuffer debugText = new StringBuffer("#etalon_covers\t" + getAnnotationPart(ann, etStart, etStop, doc) + "\t" + et.getValue() + "\t" + e.getValue().size());
                    for(Integer ind : e.getValue())
                    {
                        predictionIgnore.add(ind);
                        String prSpl[] = predictionArr[ind].getKey().split(",");
                        debugText.append("\t" + getAnnotationPart(ann, Integer.parseInt(prSpl[0]), Integer.parseInt(prSpl[1]), doc) + "\t" + predictionArr[ind].getValue());
                    }
                    lineCollector.add(new DebugLine(ann.get(etStart).start, ann.get(etStop).stop, debugText.toString()));
                }
            }
            //3.2 melyik prediction tag hány etalon tagot fed le
            HashSet<Integer> etalonIgnore = new HashSet<Integer>();
            for(Map.Entry<Integer, Set<Integer>> p : predictionCover.entrySet())
            {
                // Likewise, only a predicted span that contains two or more etalon spans is
                // logged.
                if(p.getValue().size() > 1)
                {
                    Map.Entry<String, String> pr = predictionArr[p.getKey()];
                    String prSpl[] = pr.getKey().split(",");
                    int prStart = Integer.parseInt(prSpl[0]);
                    int prStop = Integer.parseInt(prSpl[1]);
                    StringBuffer debugText = new StringBuffer("#prediction_covers\t" + getAnnotationPart(ann, prStart, prStop, doc) + "\t" + pr.getValue() + "\t" + p.getValue().size());
                    for(Integer ind : p.getValue())
                    {
                        etalonIgnore.add(ind);
                        String etSpl[] = etalonArr[ind].getKey().split(",");
                        debugText.append("\t" + getAnnotationPart(ann, Integer.parseInt(etSpl[0]), Integer.parseInt(etSpl[1]), doc) + "\t" + etalonArr[ind].getValue());
                    }
                    lineCollector.add(new DebugLine(ann.get(prStart).start, ann.get(prStop).stop, debugText.toString()));
                }
            }



            //Metszéspontok kilistázása
            for(etInd = 0; etInd < etalonArr.length; ++etInd)
            {
                String[] etSpl = etalonArr[etInd].getKey().split(",");
                int etStart = Integer.parseInt(etSpl[0]);
                int etStop = Integer.parseInt(etSpl[1]);
                for(prInd = 0; prInd < predictionArr.length; ++prInd)
                {
                    // Identical spans are reported by the mismatch check, not as intersections.
                    if(etalonArr[etInd].getKey().equals(predictionArr[prInd].getKey())) continue; //ekvivalencia miatt óvatosság
                    String[] prSpl = predictionArr[prInd].getKey().split(",");
                    int prStart = Integer.parseInt(prSpl[0]);
                    int prStop = Integer.parseInt(prSpl[1]);
                    // Only crossing spans qualify, where each span has an end inside the other.
                    // Nested spans are excluded because the cover checks report them.
                    if(hasRealIntersect(etalonArr[etInd].getKey(), predictionArr[prInd].getKey()))
                    {
                        lineCollector.add(new DebugLine(ann.get(etStart).start, ann.get(etStop).stop, "#intersect\t" + getAnnotationPart(ann, etStart, etStop, doc) + "\t" + getAnnotationPart(ann, prStart, prStop, doc) + "\t" + etalonArr[etInd].getValue() + "\t" + predictionArr[prInd].getValue()));
                    }
                }
            }

            //4. Etalon tagek, amelyeket egy prediction tag sem metsz (miss)
            for(etInd = 0; etInd < etalonArr.length; ++etInd)
            {
                // A miss is an etalon span that shares no token with any predicted span, whatever
                // the labels.
                boolean hit = false;
                for(prInd = 0; prInd < predictionArr.length; ++prInd)
                {
                    if(hasIntersect(predictionArr[prInd].getKey(), etalonArr[etInd].getKey()))
                    {
                        hit = true;
                        break;
                    }
                }
                if(!hit)
                {
                    String[] etSpl = etalonArr[etInd].getKey().split(",");
                    int etStart = Integer.parseInt(etSpl[0]);
                    int etStop = Integer.parseInt(etSpl[1]);
                    lineCollector.add(new DebugLine(ann.get(etStart).start, ann.get(etStop).stop, "#miss\t" + getAnnotationPart(ann, etStart, etStop, doc) + "\t" + etalonArr[etInd].getValue()));
                }
            }

            //5. Prediction tagek, amelyek egy etalon tagot sem metszenek (oversign)
            for(prInd = 0; prInd < predictionArr.length; ++prInd)
            {
                // An oversign is a predicted span that shares no token with any etalon span.
                boolean hit = false;
                for(etInd = 0; etInd < etalonArr.length; ++etInd)
                {
                    if(hasIntersect(predictionArr[prInd].getKey(), etalonArr[etInd].getKey()))
                    {
                        hit = true;
                        break;
                    }
                }
                if(!hit)
                {
                    String[] prSpl = predictionArr[prInd].getKey().split(",");
                    int prA = Integer.parseInt(prSpl[0]);
                    int prB = Integer.parseInt(prSpl[1]);
                    lineCollector.add(new DebugLine(ann.get(prA).start, ann.get(prB).stop, "#oversign\t" + getAnnotationPart(ann, prA, prB, doc) + "\t" + predictionArr[prInd].getValue()));
                }
            }

            if(print)
            {
                // Lines are sorted by starting character offset. Collections.sort is stable, so
                // lines with equal starts keep the order they were added in: mismatch, covers,
                // intersect, miss, oversign.
                Collections.sort(lineCollector);
                // Each output line is the tab-separated message followed by the start and stop
                // character offsets.
                for(DebugLine dl : lineCollector) log.write(dl.line + "\t" + dl.start + "\t" + dl.stop + "\n");
                log.flush();
                lineCollector.clear();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Adds val to the set for key, creating the set if needed. The TreeSet ignores duplicates and
     * keeps indices ascending, so the spans it holds are listed in index order.
     */
    private void put(HashMap<Integer, Set<Integer>> map, int key, int val)
    {
        if(map.containsKey(key)) map.get(key).add(val);
        else
        {
            TreeSet<Integer> set = new TreeSet<Integer>();
            set.add(val);
            map.put(key, set);
        }
    }




    /**
     * Returns the document text from the first character of token start to the end of token stop.
     * Tabs and newlines become spaces and runs of spaces shrink to one, so "New\n York" yields
     * "New York" and fits in one tab-separated field.
     */
    private String getAnnotationPart(Vector<TokenAnnotations> ann, int start, int stop, String doc)
    {
        String ret = doc.substring(ann.get(start).start, ann.get(stop).stop).replaceAll("[\n\t]", " ");
        ret = ret.replaceAll("[ ]{2,}", " ");
        return ret;
    }

    /**
     * The +1 turns inclusive ends into exclusive ones. Sharing even one token counts: for "2,4"
     * and "4,6", s2a=4 satisfies 4>=2 and 4<5, so the result is true.
     */
    private boolean hasIntersect(String s1, String s2)
    {
        boolean result;
        String[] s1arr = s1.split(",");
        String[] s2arr = s2.split(",");
        int s1a = Integer.parseInt(s1arr[0]);
        int s1b = Integer.parseInt(s1arr[1]) + 1;
        int s2a = Integer.parseInt(s2arr[0]);
        int s2b = Integer.parseInt(s2arr[1]) + 1;
        result = ((s2a <= s1a) && (s2b > s1a)) || ((s2a >= s1a) && (s2a < s1b)); //Bezáró vonalas esetet is metszésnek veszi !
        return result;
    }

    /**
     * This is true only when the spans cross. "2,4" and "4,6" give 4>2, 4<5 and 7>5, so true.
     * "2,4" and "2,6" share a start, which fails both s2a<s1a and s2a>s1a, so false.
     */
    private boolean hasRealIntersect(String s1, String s2)
    {
        boolean result;
        String[] s1arr = s1.split(",");
        String[] s2arr = s2.split(",");
        int s1a = Integer.parseInt(s1arr[0]);
        int s1b = Integer.parseInt(s1arr[1]) + 1;
        int s2a = Integer.parseInt(s2arr[0]);
        int s2b = Integer.parseInt(s2arr[1]) + 1;
        result = ((s2a < s1a) && (s2b > s1a) && (s2b < s1b)) || ((s2a > s1a) && (s2a < s1b) && (s2b > s1b)); // Nem metszésnek minősíti, ha egyiknek sincs vége a másikon belül
        return result;
    }

    /**
     * Credits a true positive only when a predicted span has exactly the same key and label as an
     * etalon span. For example, etalon {"0,1":PER} and prediction {"0,1":PER, "3,3":PER} add tp 1,
     * labeled 2 and etalon 1 to PER.
     */
    protected void update(TreeMap<String, String> etalon, TreeMap<String, String> prediction, String label)
    {
        int truepositive = 0;
        int numLabeled = 0;
        int numEtalon = 0;

        for(Map.Entry<String, String> e : etalon.entrySet())
            if(e.getValue().equals(label))
                ++numEtalon;

        for(Map.Entry<String, String> p : prediction.entrySet())
        {
            if(p.getValue().equals(label))
            {
                ++numLabeled;
                if(etalon.containsKey(p.getKey()))
                    if(etalon.get(p.getKey()).equals(label))
                        ++truepositive;
            }
        }
        // This creates the entry on first sight of the label, so the check that follows always
        // passes and the counts are added.
        if(!measured.containsKey(label)) measured.put(label, new Measures());
        if(measured.containsKey(label))
        {
            measured.get(label).truepositive += truepositive;
            measured.get(label).numLabeled += numLabeled;
            measured.get(label).numEtalon += numEtalon;
        }
    }

    /**
     * Gives a percentage, and 0 when nothing was predicted with this label. tp 3 out of 4 labeled
     * gives 75.
     */
    public float getPrecision(String label)
    {
        if(measured.containsKey(label) && measured.get(label).numLabeled != 0) return measured.get(label).truepositive/(measured.get(label).numLabeled) * 100;
        return 0;
    }

    /**
     * tp 3 out of 6 etalon spans gives 50, and no etalon spans gives 0.
     */
    public float getRecall(String label)
    {
        if(measured.containsKey(label) && measured.get(label).numEtalon != 0) return measured.get(label).truepositive/(measured.get(label).numEtalon) * 100;
        return 0;
    }

    /**
     * Harmonic mean of the two percentages. With p 75 and r 50 it gives 2*75*50/125 = 60. If both
     * are 0 it returns 0 and never divides by zero.
     */
    public float getFMeasure(String label)
    {
        float p = getPrecision(label);
        float r = getRecall(label);
        if((p + r) != 0) return 2 * p * r/(p + r);
        else return 0;
    }

    /**
     * Labels print in the HashSet's iteration order, which is unspecified.
     */
    public void getAllPrecision()
    {
        for(String label : labels)
        {
            System.out.println("Precision(" + label +") = " + getPrecision(label));
        }
    }

    public void getAllRecall()
    {
        for(String label : labels)
        {
            System.out.println("Recall(" + label +") = " + getRecall(label));
        }
    }

    public void getAllFMeasure()
    {
        for(String label : labels)
        {
            System.out.println("F(" + label +") = " + getFMeasure(label));
        }
    }

    /**
     * Prints one line per label, then the totals summed over all labels.
     */
    public void printStatistics()
    {
        for(String label : labels)
        {
            System.out.print("Recall(" + label +") = " + getRecall(label));
            System.out.print(" - Precision(" + label +") = " + getPrecision(label));
            System.out.println(" - F(" + label +") = " + getFMeasure(label));
        }
        System.out.print("Recall = " + getGlobalRecall());
        System.out.print(" - Precision = " + getGlobalPrecision());
        System.out.println(" - F = " + getGlobalFmeasure());
        System.out.print("\n");
    }

    /**
     * A micro-average: true positives and etalon counts are summed over labels before dividing, so
     * frequent labels weigh more. Label A at 1/2 and B at 3/3 give 4/5 = 80, not the mean of 50
     * and 100.
     */
    public float getGlobalRecall()
    {
        float tp = 0;
        float e = 0;
        for(Measures m : measured.values())
        {
            tp += m.truepositive;
            e += m.numEtalon;
        }
        if(e != 0) return tp/e * 100;
        return 0;
    }

    /**
     * Sums true positives and predicted counts over all labels the same way.
     */
    public float getGlobalPrecision()
    {
        float tp = 0;
        float p = 0;
        for(Measures m : measured.values())
        {
            tp += m.truepositive;
            p += m.numLabeled;
        }
        if(p != 0) return tp/p * 100;
        return 0;
    }

    public float getGlobalFmeasure()
    {
        float p = getGlobalPrecision();
        float r = getGlobalRecall();
        if((p + r) != 0) return (2 * p * r)/(p + r);
        else return 0;
    }

    /**
     * Returns the phrases of a tag vector as inclusive token spans mapped to bare labels. For
     * B-PER, I-PER, O the phrase closes at index 2, giving {"0,1":PER}. Tags whose labels are not
     * in labels open no phrase.
     */
    protected TreeMap<String, String> phraseSearcherFromVector(Vector<String> labelVector)
    {
        TreeMap<String, String> phrases = new TreeMap<String, String>();
        int counter = 0;
        String label = "";
        String tag = "";
        String closedLabel = "";
        String pos = "";
        int beforeSpan = 0;

        for (int i = 0; i < labelVector.size(); i ++)
        {
            tag = labelVector.get(i);
            boolean canClose = true;
            boolean isBegin = false;
            for(String l : labels)
            {
                // B-l followed by I-l keeps the phrase open, and I-l followed by I-l stays open
                // because label equals tag. Any B- tag, or any change to a different tag, closes
                // it.
                if (label.equals("B-" + l) && tag.equals("I-" + l)) canClose = false;
                if (tag.equals("B-" + l)) isBegin = true;
            }
            if ((canClose && (isBegin || !label.equals(tag))))
            {
                closedLabel = label;
                label = tag;
                // Nothing is emitted when counter is 0, since no previous phrase exists.
                if(counter - 1 > -1)
                {
                    // beforeSpan is the last index of the previous phrase, so the closed phrase
                    // runs from beforeSpan+1 to counter-1.
                    pos = (beforeSpan + 1) + "," + ((counter - 1));
                    for(String l : labels)
                    {
                        if(closedLabel.equals("I-" + l) || closedLabel.equals("B-" + l)) phrases.put(pos, l);
                    }
                }
                // After a close at index i, beforeSpan becomes i-1, so the next phrase starts at
                // i.
                beforeSpan = counter - 1;
            }
            ++counter;
        }
        // This closes the phrase still open at the end of the vector.
        pos = (beforeSpan + 1) + "," + ((counter - 1));
        for(String l : labels)
        {
            if(label.equals("I-" + l) || label.equals("B-" + l)) phrases.put(pos, l);
        }
        return phrases;
    }

    /**
     * A log line tagged with the character range it concerns.
     */
    private class DebugLine implements Comparable<DebugLine>
    {
        int start;
        int stop;
        String line;

        public DebugLine(int start, int stop, String line)
        {
            this.start = start;
            this.stop = stop;
            this.line = line;
        }

        /**
         * Orders lines by start offset only. Lines with equal starts compare equal whatever their
         * stop or text.
         */
        @Override
        public int compareTo(DebugLine o)
        {
            if(start < o.start) return -1;
            else if(start > o.start) return 1;
            else return 0;
        }
    }
}
