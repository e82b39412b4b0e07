/*
 * Builds the program's settings by running a JavaScript configuration file against live Java
 * objects. The constructor creates an empty label container, sign tree and replacement map, and
 * binds them in a script engine together with this object and its comparator map. It then
 * evaluates the file and calls the script's initializeDescriptions function. Afterwards the rest
 * of the program reads the results through the getters. The boolean switches and list file names
 * can be changed through the setters, either by the script through its config binding or by other
 * code.
 */
package annotator;

import annotator.label.TextLabel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class Configuration implements Serializable {

    private static final long serialVersionUID = -4103603722475556062L;
    private TextLabel labels;
    private SignTree signs;
    private Map<String, Character> replaceMap;
    private boolean showPopUp = false;
    private boolean automaticAnnotation = false;
    private boolean anonymisationSave = true;
    private boolean isSignAllOccurances = false;
    private boolean isCheckSum = true;
    private Map<String, NodeComparator> comparatorMap = new TreeMap<String, NodeComparator>();
    private String suffices;
    private String varos;
    private String orszag;
    private String telepulesMO;
    private String btkList;
    private String namesList;
    /**
     * Default text encoding, kept until setEncoding replaces it.
     */
    private String encoding = "ISO-8859-2";

    public Configuration(String nameOfConfigFile, boolean showPopUp) throws FileNotFoundException, ScriptException, NoSuchMethodException, Exception {
	this.showPopUp = showPopUp;

	labels = new TextLabel();
	signs = new SignTree();
	replaceMap = new TreeMap<String, Character>();

	ScriptEngineManager manager = new ScriptEngineManager();
	// A JavaScript engine must be available on the runtime, because the bindings below are made on
	// the engine returned here.
	ScriptEngine engine = manager.getEngineByName("JavaScript");
	engine.put("labels", labels);
	engine.put("signs", signs);
	engine.put("replaceMap", replaceMap);
	engine.put("config", this);
	engine.put("comparatorMap", comparatorMap);
	// These string bindings take the fields' current values, which are still null at this point.
	// Rebinding the names inside the script leaves the fields unchanged, so only calls made
	// through the config binding reach them.
	engine.put("suffices", suffices);
	engine.put("telepulesMO", telepulesMO);
	engine.put("varos", varos);
	engine.put("orszag", orszag);
	engine.put("btkList", btkList);
	engine.put("namesList", namesList);
	// The script is read as UTF-8 whatever the encoding field holds, and try-with-resources closes
	// the reader even when evaluation throws.
	try (InputStreamReader script = new InputStreamReader(new FileInputStream(nameOfConfigFile), "UTF-8")) {
	    engine.eval(script);
	}

	// Add descriptions
	Invocable inv = (Invocable) engine;
	// This call must come after eval, because the function exists only once the script has defined
	// it. If the script does not define it, invokeFunction throws NoSuchMethodException to the
	// caller.
	inv.invokeFunction("initializeDescriptions");
    }

    public TextLabel getLabels() {
	return labels;
    }

    public SignTree getSigns() {
	return signs;
    }

    public Map<String, Character> getReplaceMap() {
	return replaceMap;
    }

    public boolean isShowPopUp() {
	return showPopUp;
    }

    public boolean isAutomaticAnnotation() {
	return automaticAnnotation;
    }

    public boolean isSignAllOccurances() {
	return isSignAllOccurances;
    }

    public void setAutomaticAnnotation(boolean automaticAnnotation) {
	this.automaticAnnotation = automaticAnnotation;
    }

    public void setAnonymisationSave(boolean anonymisationSave) {
	this.anonymisationSave = anonymisationSave;
    }

    public boolean isAnonymisationSave() {
	return anonymisationSave;
    }

    public void setSignAllOccurances(boolean isSignAllOccurances) {
	this.isSignAllOccurances = isSignAllOccurances;
    }
    
    public void setCheckSum(boolean isCheckSum) {
	this.isCheckSum = isCheckSum;
    }
    
    public boolean isCheckSum() {
        return isCheckSum;
    }

    public void setEncoding(String encoding) {
	this.encoding = encoding;
    }

    public String getEncoding() {
	return encoding;
    }

    public Map<String, NodeComparator> getComparatorMap() {
        return comparatorMap;
    }

    /**
     * Replaces only the map the getter returns; the engine keeps the map it was given in the
     * constructor.
     */
    public void setComparatorMap(Map<String, NodeComparator> comparatorMap) {
	this.comparatorMap = comparatorMap;
    }

    public String getVaros() {
	return varos;
    }

    public void setVaros(String filename) {
	this.varos = filename;
    }
    
    public void setOrszag(String filename) {
	this.orszag = filename;
    }
    
    public String getOrszag() {
	return orszag;
    }
    
    public String getTelepulesMO() {
    	return telepulesMO;
    }
    
    public void setTelepulesMO(String filename) {
    	this.telepulesMO = filename;
    }
    
    public String getBtkList() {
	return btkList;
    }

    public void setBtkList(String filename) {
	this.btkList = filename;
    }
    
    public String getNamesList() {
	return namesList;
    }

    public void setNamesList(String filename) {
	this.namesList = filename;
    }
    

    public void setSuffices(String filename) {
	this.suffices = filename;
    }
    
    public String getSuffices() {
	return suffices;
    }
}
