/*
 * Stores annotation signs in a map keyed by tag, where each sign names its parent by tag, and
 * answers tree questions over them. Every add overload ends in one of two builders that reject a
 * parent tag not yet in the map, so parents must be added before their children. The queries walk
 * parent tags through the map instead of keeping child links.
 */
package annotator;

import java.awt.Color;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.KeyStroke;

public class SignTree extends TreeMap<String, Sign> implements Serializable {
	private static final long serialVersionUID = 1224183866718662819L;
	
	public SignTree() {
		super();
	}

	public SignTree(Comparator<String> c) {
		super(c);
	}
	
	public void addSignWithoutParent(Sign sign) throws Exception {
		// A null parent is passed, so the sign is stored as a root and the parent check is skipped
		// even if the argument names a parent.
		addSign(sign.getName(), sign.getTag(), sign.getColor(), sign.isTurnedOn(), null, sign .getKeyStroke());
	}

	public void addSign(Sign sign) throws Exception {
		addSign(sign.getName(), sign.getTag(), sign.getColor(), sign.isTurnedOn(), sign.getParentTag(), sign.getKeyStroke());
	}

	public void addSign(String name, String tag, Color color, boolean isTurnedOn, String parent, KeyStroke keyStroke) throws Exception {
		// A null parent makes a root. Reusing an existing tag replaces the stored sign, because
		// put overwrites.
		if (null != parent && !containsKey(parent)) {
			throw new Exception("Parent should be exist (" + parent + " -> "
					+ tag + ") !!!");
		}
		put(tag, new Sign(name, tag, color, isTurnedOn, parent, keyStroke));
	}

	public void addSign(String name, String tag, String parent, int keyEvent, int event) throws Exception {
		// Each float from Math.random lies in [0,1), which is the range the float Color
		// constructor takes, so each sign gets a random opaque colour and starts turned on.
		addSign(name, tag,  new Color((float) Math.random(), (float) Math.random(),(float) Math.random()), true, parent, keyEvent, event);
	}

	public void addSign(String name, String tag, Color color, String parent, int keyEvent, int event) throws Exception {
		addSign(name, tag, color, true, parent, keyEvent, event);
	}

	public void addSign(String name, String tag, Color color,boolean isTurnedOn,  String parent, int keyEvent, int event) throws Exception {
		if (null != parent && !containsKey(parent)) {
			throw new Exception("Parent should be exist (" + parent + " -> "
					+ tag + ") !!!");
		}
		put(tag, new Sign(name, tag, color, isTurnedOn, parent, keyEvent, event));
	}

	public synchronized boolean isRoot(Sign sign) {
		// containsValue scans every entry and matches with Sign.equals, so the cost grows with the
		// map size.
		return (null != sign && containsValue(sign)) && null == sign.getParentTag();
	}

	public synchronized boolean isRoot(String tagName) {
		return null != tagName && isRoot(get(tagName));
	}

	public synchronized boolean isParent(Sign parent, Sign child) {
		return (null != parent && null != child && containsValue(parent) && containsValue(child) && (null != child
				.getParentTag() && child.getParentTag().equals(parent.getTag())));
	}

	public synchronized boolean isParent(String parentTagName, String childTagName) {
		return null != parentTagName && isParent(get(parentTagName), get(childTagName));
	}

	public synchronized boolean isSuper(Sign sup, Sign child) {
		// The walk starts at the child's parent and compares each ancestor's tag with sup's tag.
		// It returns false when a parent tag is null or is missing from the map. Example: with A
		// the parent of B and B the parent of C, isSuper(A, C) visits B, then A, and returns true,
		// while isSuper(C, A) returns false at once because A has no parent.
		if ((null != sup && null != child) && (null != child.getParentTag())) {
			Sign parent = get(child.getParentTag());
			while (null != parent && !parent.getTag().equals(sup.getTag())) {
				String parentTag = parent.getParentTag();
				if (null == parentTag) {
					parent = null;
					break;
				}
				parent = get(parentTag);
			}
			return null != parent;
		} else {
			return false;
		}
	}

	public synchronized boolean isSuper(String superTagName,String childTagName) {
		return null != superTagName && isSuper(get(superTagName), get(childTagName));
	}

	public synchronized Set<Sign> getRoots() {
		// TreeSet orders by Sign's natural ordering, so Sign must be Comparable, and signs that
		// compare as equal keep one entry.
		Set<Sign> rootSet = new TreeSet<Sign>();
        for(String tag: keySet()) {
            if (isRoot(tag)) {
                rootSet.add(get(tag));
            }
        }
        return rootSet;
	}

	public synchronized Set<Sign> getChildren(Sign parent) {
		Set<Sign> childSet = new TreeSet<Sign>();
		for(String tag: keySet()) {
            if (isParent(parent, get(tag))) {
                childSet.add(get(tag));
            }
        }
		return childSet;
	}

	public synchronized Sign getParent(Sign child) {
		String parentName = child.getParentTag();
		// This holds only when both tags are in the map, so a root with a null parent tag yields
		// null.
		if (isParent(parentName, child.getTag())) {
			return get(parentName);
		}
		return null;
	}
}
