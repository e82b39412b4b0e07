/*
 * Searches each ".doc" file in the prediction folder for a regular expression and prints each hit
 * with up to 20 characters of context. Matching runs on the lowercased text. Hits shorter than 7
 * characters are skipped. Hits whose line contains one of several header markers are reported as
 * skipped rather than printed.
 */
package test;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nlputils.Util;

public class RegexpGetter{

    private String folder = "prediction/";
    
    private void getRegexp(String regexp)
    throws Exception{
        File[] dir = new File(folder).listFiles();
        if (dir==null) return;
                
		for (File f : dir){
			String name = f.getName();
			String ext = name.substring(name.lastIndexOf(".")+1);
            
			if (ext.toLowerCase().equals("doc")){
					String doc = Util.readFileToString(folder+name, "ISO-8859-2");
                    Pattern pattern = Pattern.compile(regexp);
					Matcher matcher = pattern.matcher(doc.toLowerCase());
					
					while (matcher.find()){
						// The length includes the non-digit that the phone pattern requires on
						// each side, so hits need at least five inner characters.
						if (matcher.group().length() < 7) {
							System.out.println("continue....");
							continue;
						};

						// lastIndexOf searches backwards from the match start; lineStart lands on
						// the preceding newline, or -1 on the first line.
						int lineStart = doc.lastIndexOf('\n', matcher.start());
						int lineStop = doc.indexOf('\n', matcher.end());
						String line = "";

						if (lineStart == -1) lineStart = 0;
						if (lineStop == -1) lineStop = doc.length();
					
						// The line is lowercased, so the marker checks ignore case.
						line = doc.substring(lineStart, lineStop).toLowerCase();

						// skip hits on header lines such as "keszito:"
						if (line.contains("keszito:") || 
											line.contains("doktip:") || 
												line.contains("pontja alapján:") || 
														line.contains("sajszam:") ||
														line.contains("eljszam:")){
							
						
							System.out.println("@kihagyom, mer csak...");
							System.out.println("line = '" + line + "'\n");
                            continue;
						}
						System.out.println("hit = " + matcher.group());
						// Context is 20 characters on each side, clamped to the document.
						System.out.println("zone = "+
										doc.substring(
                                            (matcher.start()>20 ? matcher.start()-20 : 0 ), 
                                            (matcher.end()+20 < doc.length() ? matcher.end()+20 : doc.length())
                                            )
                                      );
                        System.out.println("======================");
                        
					}
			}
        }    
	}
    
    
	public static void main(String[] args){
		try{
			RegexpGetter get = new RegexpGetter();
            
            // Regular expression for phone numbers
            get.getRegexp("[^0-9]((((\\+36)|(06))[-/\\s]{0,2})?(([0-9]{2})[-/\\s]{0,2})(([0-9]{7})|([0-9]{3}[-/\\s][0-9]{4})|([0-9]{4}[-/\\s][0-9]{3})|([0-9]{3}[-/\\s][0-9]{2}[-/\\s][0-9]{2})|([0-9]{2}[-/\\s][0-9]{3}[-/\\s][0-9]{2})|([0-9]{2}[-/\\s][0-9]{2}[-/\\s][0-9]{3})))[^0-9]");
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
