/*
 * Reads nameList.txt into a set of the text before "(" on each line, skipping lines without "("
 * and entries that are empty or contain a dot. It then prints the set and its size. Next it
 * counts, across every ".doc" file in test_files, matches of a capital V and lowercase v's,
 * spaces, then a capital K and lowercase k's, and prints the total.
 */
package test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnAnonimisator{
    public UnAnonimisator()
    throws Exception{
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("nameList.txt"), "ISO-8859-2"));
        HashSet<String> names = new HashSet<String>();
        String line = null;
        
        while ((line = br.readLine()) != null){
            if (line.trim().length() == 0) continue;
            if (!line.contains("(")) continue;
            
            String s = line.substring(0, line.indexOf("(")).trim();
            // The set drops duplicate names.
            if (s.contains(".") || s.length() == 0) continue;
            
            names.add(s);
        }
        
        for (String s : names){
            System.out.println(s);
        }
        
        System.out.println("size -> " + names.size());
        
        File[] fileList = new File("test_files/").listFiles();
        int i=0;
        // i is one total across all files, not a per-file count.
        for (File f : fileList){
            if (f.isFile()){
                String ext = f.getName().substring(f.getName().lastIndexOf(".")+1).toLowerCase();
                if (ext.equals("doc")){
                    BufferedReader act = new BufferedReader(new InputStreamReader(new FileInputStream(f), "ISO-8859-2"));
                    String line2 = null;
                    while ((line2 = act.readLine()) != null){
                        // Each line is matched separately, so a hit cannot span a line break.
                        Pattern p = Pattern.compile("V[v]+ +K[k]+");
						Matcher m = p.matcher(line2);
                        while (m.find()){
                            i++;
                        }
                    }
                    act.close();
                }
            }
        }
        System.out.println("i = " + i);
    }
    
    
    public static void main(String[] args){
        try{
            new UnAnonimisator();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
