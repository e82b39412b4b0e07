/*
 * Prints, for each line of the file at the given path that contains "=", the trimmed text after
 * its last "="; lines without one are skipped.
 */
package test;

import hu.gardaria.rgai.string.TextFile;

public class FMeasureGetterFromStat{
    public FMeasureGetterFromStat(String path)
    throws Exception{
        TextFile tf = new TextFile(path);
        String line = null;
        while(tf.hasNext()){
            line = tf.next();
            if (line.lastIndexOf("=") != -1)
                System.out.println(line.substring(line.lastIndexOf("=")+1).trim());
        }
    }
    
    public static void main(String[] args){
        try{
            new FMeasureGetterFromStat("data/stat");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
