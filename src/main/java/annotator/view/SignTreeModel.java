/*
 * Builds Swing tree nodes from a SignTree, each node wrapping one Sign and labelled with its name.
 * buildTreeModel creates a node per root, then recursively attaches child nodes, and returns the
 * roots in a set sorted by tag. The accessors delegate to the wrapped sign and return fixed
 * defaults when it is null.
 */
package annotator.view;

import annotator.Sign;
import annotator.SignTree;

import java.awt.Color;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

public class SignTreeModel extends DefaultMutableTreeNode implements Comparable<SignTreeModel>
{

	private static final long serialVersionUID = 1711400605933398129L;
	private Sign sign;
	
	private SignTreeModel(Sign sign)
	{
		super(sign.getName());
		
		this.sign = sign;
	}
	
	public static Set<SignTreeModel> buildTreeModel(SignTree signs)
	{
		// Roots are ordered by compareTo, which compares tags, so a root whose tag equals an
		// earlier root's is not added.
		Set<SignTreeModel> roots = new TreeSet<SignTreeModel>();
		
		for (Sign rootSign : signs.getRoots())
		{
			SignTreeModel root = new SignTreeModel(rootSign);
			
			createSubTree(root, rootSign, signs);
			
			roots.add(root);
		}
		
		return roots;
	}
	
	/**
	 * Depth-first: each child's subtree is fully built before the child is attached, in the
	 * iteration order of the set returned by getChildren.
	 */
	private static void createSubTree(DefaultMutableTreeNode root, Sign rootSign, SignTree tree){
		Set<Sign> children = tree.getChildren(rootSign); 
		
		if (children != null && children.size() > 0)
			for (Sign child : children)
			{
				SignTreeModel childNode = new SignTreeModel(child); 
				
				createSubTree(childNode, child, tree);
				
				root.add(childNode); 
			}
	}

	public Color getColor()
	{
		if (sign != null)
			return sign.getColor();
		else
			return null;
	}

	public boolean isTurnedOn()
	{
		if (sign != null)
			return sign.isTurnedOn();
		else
			return true;
	}

	public void setTurnedOn(boolean isTurnedOn)
	{
		if (sign != null)
			sign.setTurnedOn(isTurnedOn);
	}

	public String getName()
	{
		if (sign != null)
			return sign.getName();
		else
			return "Signs";
	}
	
	public String getTag(){
		if (sign != null)
			return sign.getTag();
		else
			return "";
	}
	
	public KeyStroke getKeyStroke()
	{
		if (sign != null)
			return sign.getKeyStroke();
		else
			return null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(SignTreeModel arg0)
	{
		// Orders nodes by tag text alone, not by name.
		return getTag().compareTo(arg0.getTag());
	}
	
}
