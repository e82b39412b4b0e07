/*
 * Serializable description of one annotation tag: display name, tag, parent tag, color, on/off
 * state and optional keyboard shortcut, compared by tag alone. Every constructor funnels into the
 * seven-argument one.
 */
package annotator;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.KeyStroke;

public class Sign implements Serializable, Comparable<Sign> 
{
	private static final long serialVersionUID = 6262721201061145745L;

	private String		name;
	private String		tag;
	private String		parentTag;
	private Color		color;
	private boolean		isTurnedOn;
	private KeyStroke	keyStroke;
	
	/**
	 * Passes zero key codes so no stroke is built, then stores the given stroke.
	 */
	public Sign(String name, String tag, Color color, boolean isTurnedOn,
			String parentTag, KeyStroke keyStroke) {
		this(name, tag, color, isTurnedOn, parentTag, 0, 0);
		setKeyStroke(keyStroke);
	}

	/**
	 * Without a color a random RGB color is drawn; signs built this way start turned on.
	 */
	public Sign(String name, String tag, String parentTag, int keyEvent,
			int event) 
	{
		this(name, tag, new Color((float)Math.random(),(float)Math.random(),(float)Math.random()), true, parentTag, keyEvent, event);
	}

	public Sign(String name, String tag, Color color, String parentTag,
			int keyEvent, int event) {
		this(name, tag, color, true, parentTag, keyEvent, event);
	}

	public Sign(String name, String tag, Color color, boolean isTurnedOn,
			String parentTag, int keyEvent, int event) {
		this.parentTag = parentTag;
		this.name = name;
		this.tag = tag;
		this.color = color;
		this.isTurnedOn = isTurnedOn;
		// A shortcut exists only when both the key code and the modifier mask are positive; it is
		// built to fire on key release.
		if (keyEvent > 0 && event > 0) {
			KeyStroke keyStroke = KeyStroke.getKeyStroke(keyEvent, event, true);
			this.keyStroke = keyStroke;
		} else {
			this.keyStroke = null;
		}
	}

	/**
	 * Order depends only on tag, so two signs with equal tags compare as 0 even when their names
	 * differ.
	 */
	public int compareTo(Sign arg) {
		return tag.compareTo(arg.getTag());
	}

	public Color getColor() {
		return color;
	}

	public synchronized void setColor(Color color) {
		this.color = color;
	}

	public boolean isTurnedOn() {
		return isTurnedOn;
	}

	public synchronized void setTurnedOn(boolean isTurnedOn) {
		this.isTurnedOn = isTurnedOn;
	}

	public String getName() {
		return name;
	}

	public synchronized void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public synchronized void setTag(String tag) {
		this.tag = tag;
	}

	public String getParentTag() {
		return parentTag;
	}

	public synchronized void setParentTag(String parentTag) {
		this.parentTag = parentTag;
	}

	public KeyStroke getKeyStroke() {
		return keyStroke;
	}

	public synchronized void setKeyStroke(KeyStroke keyStroke) {
		this.keyStroke = keyStroke;
	}
}
