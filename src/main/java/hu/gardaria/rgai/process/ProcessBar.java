package hu.gardaria.rgai.process;

import java.io.PrintStream;
import java.text.DecimalFormat;

/**
 * This Class is a simple process bar what can help the user to see the progress
 * of a task to complete.
 */
public class ProcessBar {
    long startTime;
    long fullSize;
    boolean showMemoryUsage;
    boolean timeLimit;
    long timeRate;
    Long lastDisplayedTime;
    String processTitle;

    /**
     * All contructor fills, this case will be filled with the parameters.
     * 
     * @param fullSize
     *            this is the size of your task. (number of objects X, number of
     *            chars Y...) it should be the same what you add the printBar
     *            function. it depends on thisone how look like the ETA time.
     * @param showMemoryUsage
     *            if this boolean is true, the bar shows the used memory.
     * @param timeLimit
     *            true means the user want to use a limit that allows to shows
     *            the bar only in some milliseconds.
     * @param timeRate
     *            that is the minimal time in milliseconds between two printed
     *            bars when timeLimit is enabled.
     * @param processTitle
     *            if you add a non null value, the bar prints this String to the
     *            top of your bar.
     */
    private ProcessBar(long fullSize, boolean showMemoryUsage,
	    boolean timeLimit, long timeRate, String processTitle) {
	this.fullSize = fullSize;
	this.showMemoryUsage = showMemoryUsage;
	this.timeLimit = timeLimit;
	this.timeRate = timeRate;
	this.processTitle = processTitle;
	lastDisplayedTime = null;
	startTime = System.currentTimeMillis();
    }

    /**
     * A contructor, this case enables the timeLimit with the given timeRate,
     * processTitle will you added.
     * 
     * @param fullSize
     *            this is the size of your task. (number of objects X, number of
     *            chars Y...) it should be the same what you add the printBar
     *            function. it depends on thisone how look like the ETA time.
     * @param showMemoryUsage
     *            if this boolean is true, the bar shows the used memory.
     * @param timeRate
     *            that is the minimal time in milliseconds between two printed
     *            bars.
     * @param processTitle
     *            if you add a non null value, the bar prints this String to the
     *            top of your bar.
     */
    public ProcessBar(long fullSize, boolean showMemoryUsage, long timeRate,
	    String processTitle) {
	this(fullSize, showMemoryUsage, true, timeRate, processTitle);
    }

    /**
     * A contructor, this case will be fill, showTimeRate should have not 0
     * value, and enabled the timeLimit on true, it leaves null the
     * processTitle.
     * 
     * @param fullSize
     *            this is the size of your task. (number of objects X, number of
     *            chars Y...) it should be the same what you add the printBar
     *            function. it depends on thisone how look like the ETA time.
     * @param showMemoryUsage
     *            if this boolean is true, the bar shows the used memory.
     * @param showTimeRate
     *            that is the minimal time in milliseconds between two printed
     *            bars.
     */
    public ProcessBar(long fullSize, boolean showMemoryUsage, long showTimeRate) {
	this(fullSize, showMemoryUsage, true, showTimeRate, null);
    }

    /**
     * A contructor, this case will be fill, showTimeRate should have not 0
     * value, and enabled the timeLimit on 1s, processTitle will you added.
     * 
     * @param fullSize
     *            this is the size of your task. (number of objects X, number of
     *            chars Y...) it should be the same what you add the printBar
     *            function. it depends on thisone how look like the ETA time.
     * @param showMemoryUsage
     *            if this boolean is true, the bar shows the used memory.
     * @param processTitle
     *            if you add a non null value, the bar prints this String to the
     *            top of your bar.
     */
    public ProcessBar(long fullSize, boolean showMemoryUsage, String processTitle) {
	this(fullSize, showMemoryUsage, true, 1000, processTitle);
    }

    /**
     * A contructor, this case disables the timeLimit, it leaves null the
     * processTitle.
     * 
     * @param fullSize
     *            this is the size of your task. (number of objects X, number of
     *            chars Y...) it should be the same what you add the printBar
     *            function. it depends on thisone how look like the ETA time.
     * @param showMemoryUsage
     *            if this boolean is true, the bar shows the used memory.
     */
    public ProcessBar(long fullSize, boolean showMemoryUsage) {
	this(fullSize, showMemoryUsage, false, 0, null);
    }

    /**
     * A contructor, this case disables the timeLimit, showMemoryUsage will be
     * false, leaves null the processTitle.
     * 
     * @param fullSize
     *            this is the size of your task. (number of objects X, number of
     *            chars Y...) it should be the same what you add the printBar
     *            function. it depends on thisone how look like the ETA time.
     */
    public ProcessBar(long fullSize) {
	this(fullSize, false);
    }

    /**
     * It returns a string, what represents the process bar information.
     * 
     * @param processedSize
     *            the processed size of the process.
     * @return bar representation in String
     */
    public String getBar(long processedSize) {
	StringBuffer sb = new StringBuffer();
	DecimalFormat df = new DecimalFormat("###.##");
	// Percent is computed in floating point, so a fullSize of 0 gives Infinity or NaN instead of
	// throwing; "###.##" keeps at most two decimals, so 1 of 3 prints as 33.33.
	sb.append(df.format((processedSize * 100.0) / fullSize) + " %\n");
	sb.append("running since: "
		+ formatETA(System.currentTimeMillis() - startTime) + "\n");
	// The ETA assumes a constant rate: elapsed / processed * remaining, so 10000 ms for 250 of
	// 1000 items gives 30000 ms; with processedSize 0 the double division gives Infinity, which
	// the cast turns into Long.MAX_VALUE.
	sb.append("ETA: "
		+ formatETA((long) (((System.currentTimeMillis() * 1.0) - startTime)
			/ processedSize * (fullSize - processedSize)))
		+ "\n");
	if (showMemoryUsage) {
	    // Used memory is total minus free heap, divided by 1048576 (1024 * 1024) to get whole
	    // megabytes, truncating any remainder.
	    sb.append("used memory: "
		    + ((Runtime.getRuntime().totalMemory() - Runtime
			    .getRuntime().freeMemory()) / 1048576) + " MB\n");
	}
	return sb.toString();
    }

    /**
     * Prints the process bar to the standard output. If the timeLimit is
     * enabled, the bar is shown only when the timeRate has passed since the
     * last display.
     * 
     * @param processedSize
     *            the processed size of the process.
     */
    public void printBar(long processedSize) {
	printBar(processedSize, System.out);
    }

    /**
     * This function will display the processbar. If the timeLimit is enabled,
     * the bar is shown only when the timeRate has passed since the last
     * display.
     * 
     * @param processedSize
     *            the processed size of the process.
     * @param bw
     *            the output writes.
     */
    public void printBar(long processedSize, PrintStream bw) {
	// Any exception while building or writing the bar is swallowed so that progress reporting
	// never stops the task being tracked.
	try {
	    if (timeLimit) {
		// The first call always prints because lastDisplayedTime starts as null; later calls print
		// only once timeRate milliseconds have passed, so a timeRate of 0 prints every call.
		if (lastDisplayedTime == null
			|| (System.currentTimeMillis() - lastDisplayedTime) >= timeRate) {
		    // The timestamp is taken before printing, so the interval counts from the start of the
		    // last display, not its end.
		    lastDisplayedTime = System.currentTimeMillis();
		} else {
		    return;
		}
	    }
	    if (processTitle != null) {
		bw.println("_-_-_-_-_-_-_   " + processTitle
			+ "   _-_-_-_-_-_-_");
	    }
	    bw.println("<<###*****************************************###>>");
	    bw.print(getBar(processedSize));
	    bw.println("<<###*****************************************###>>\n");
	    bw.flush();
	} catch (Exception e) {
	}
    }

    /**
     * This function format an elapsed time to human readable format.
     * 
     * @param eta
     *            the elapsed time in milliseconds.
     * @return the elapsed time what has been formated.
     */
    private String formatETA(long eta) {
	// Input is cut to whole seconds first, so anything under 1000 ms, or a negative value, gives
	// an empty string.
	eta = eta / 1000;
	String s = "";
	// Each unit is printed only when it is nonzero and then subtracted, so 90061 seconds becomes
	// "1 day, 1 hour, 1 minute, 1 second".
	long t = eta / 3600 / 24;
	if (t > 0) {
	    s += eta / 3600 / 24;
	    s += " day";
	    if (t > 1) {
		s += "s";
	    }
	    s += ", ";
	}
	// The day part must be removed before hours are counted, otherwise hours would include the
	// full days again.
	eta -= t * 3600 * 24;
	t = eta / 3600;
	if (t > 0) {
	    s += eta / 3600;
	    s += " hour";
	    if (t > 1) {
		s += "s";
	    }
	    s += ", ";
	}
	eta -= t * 3600;
	t = eta / 60;
	if (t > 0) {
	    s += eta / 60;
	    s += " minute";
	    if (t > 1) {
		s += "s";
	    }
	    s += ", ";
	}
	// Minutes are not subtracted before this step, but eta % 60 still yields only the seconds left
	// over.
	t = eta % 60;
	if (t > 0) {
	    s += eta % 60;
	    s += " second";
	    if (t > 1) {
		s += "s";
	    }
	}
	return s;
    }

    /**
     * This function gives the percent of the prosessed size.
     * 
     * @param processedSize
     *            the size that was processed.
     * @return the percent of the prosessed size.
     */
    public double getPercent(long processedSize) {
	// Like getBar, this divides in double, so a fullSize of 0 returns Infinity or NaN.
	return 100.0 * processedSize / fullSize;
    }
}
