/*
 * Counts how often one string occurs inside another, with a small main that prints one such count
 * to standard output.
 */
package hu.gardaria.rgai.string;

public class StringUtil {

    // counts overlapping occurrences as well
    public static int numOfOccurances(String haystack, String needle) {
        int cnt = 0;

        // Each search restarts one character after the last match start, so "aa" in "aaaa" is
        // found at 0, 1 and 2, giving 3.
        for (int pos = haystack.indexOf(needle); pos != -1; pos = haystack.indexOf(needle, pos + 1)) {
            cnt++;
        }

        return cnt;
    }
    
    public static void main(String[] args) {
        System.out.println(StringUtil.numOfOccurances("aushahs hajhs djas aa hasaa as da sdah sdh a aaaa ahsh adh ahsdh ah", "u"));
    }

}
