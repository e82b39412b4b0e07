/*
 * Scans a folder of "annotation" files and prints the text of annotated spans whose tag is in a
 * fixed set. Each annotation file is paired with the document file that has the same name minus
 * that extension. The constructor does all the work: it loads a configuration to get a SignTree,
 * then reads each tab-separated annotation line (tag, start, stop) against the document text. A
 * root tag sets a pending parent value and a context zone. The next collected non-root tag prints
 * that parent once, before its own value.
 */
package test;

import annotator.Configuration;
import annotator.SignTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

import nlputils.Util;

public class ExampleGetter{
        private String folder = "train_files/";
        /**
         * Tags to print; entries must be lowercase, because tags read from the annotation files
         * are lowercased before lookup.
         */
        String[] collect = new String[]{
                "eljaras_eljaro_szama"
                                       };

    private HashSet<String> toCollect = new HashSet<String>();
    
    Configuration config = null;
    SignTree signs = null;
    
	public ExampleGetter()
    throws Exception{
        // Context characters on each side of a root span; zero turns off every "zone" line.
        int radius = 20;
        config = new Configuration("config/config.js", false);
        signs = config.getSigns();
        
        toCollect.addAll(Arrays.asList(collect));
        // listFiles returns null when the folder is missing or is not a directory, so the
        // constructor ends early.
        File[] dir = new File(folder).listFiles();
        if (dir==null){
            System.out.println("empty file list: " + folder);
            return;
        }
        else System.out.println("dir.length = " + dir.length);
                
		for (File f : dir){
			String name = f.getName();
			// With no dot in the name, lastIndexOf gives -1 and ext becomes the whole name.
			String ext = name.substring(name.lastIndexOf(".")+1);
            
            // Only files with the 'annotation' extension are processed
			if (ext.toLowerCase().equals("annotation")){
                BufferedReader annotationFile = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				// For example "a.doc.annotation" gives "a.doc"; annotation files without that
				// document are skipped but still closed.
				String docFileName = name.substring(0, name.lastIndexOf("."));
                if (new File(folder + docFileName).isFile()){
                    String doc = Util.readFileToString(folder+docFileName, "ISO-8859-2");
                    String line = null;
                    

                    // skip header line
                    annotationFile.readLine();
                    
                    // These values carry across lines: they hold the latest root until a collected
                    // tag uses it.
                    String root = null;
                    int zoneStart = 0;
                    int zoneStop = 0;
                    boolean printNL = false;

                    while ((line=annotationFile.readLine()) != null){
                        if (line.length() == 0) continue;
                        String[] split = line.split("\t");

                        // A line with fewer than three columns or non-numeric offsets throws and
                        // aborts the whole run.
                        int start = Integer.parseInt(split[1]);
                        int stop = Integer.parseInt(split[2]);
                        String tag = split[0].toLowerCase();
                        
                        if (signs.isRoot(tag)){
                            root = doc.substring(start, stop);
                            // The zone is clamped to the document: start 50, stop 60 with length
                            // 70 gives zone 30..70.
                            zoneStart = start > radius ? start - radius : 0;
                            zoneStop = (stop + radius) < doc.length() ? stop + radius : doc.length();
                            printNL = true;
                        }
                                
                        // A collected tag that is itself a root prints only its own value, since
                        // the parent block requires a non-root tag.
                        if (toCollect.contains(tag)){
                            // OK field is found, so print out parent field before if exists
                            if (!signs.isRoot(tag)  && root!=null){
                                // printNL is set again by each root, so at most one blank
                                // separator is printed per root.
                                if (printNL){
                                    System.out.println("");
                                    printNL = false;
                                }
                                if (radius != 0 ) System.out.println("zone -> " + doc.substring(zoneStart, zoneStop));
                                System.out.println("full parent value -> " + root);
                                // ANYWAY, after ROOT is combined it is not needed any more, it's annulled
                                root = null;
                            }
                            System.out.println("\n" + tag + " -> " + doc.substring(start, stop));
                            // This zone belongs to the latest root, not to this tag's span; before
                            // any root it is the empty range 0..0.
                            if (radius != 0) System.out.println("zone -> " + doc.substring(zoneStart, zoneStop));
                        }
                            
                    }
                }
                annotationFile.close();
            }
        }    
	}
    
    
	public static void main(String[] args){
		try{
			new ExampleGetter();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
