/*
 * Holds a named tree node with optional text, string attributes and child lists grouped by key;
 * its lookups treat a null attributes or children map as empty and return null or an empty list
 * instead of failing.
 */
package app.data.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNode {
	public String name;
	public String text;
	public Map<String,String> attributes;
	public Map<String,List<TreeNode>> children;
	
	public TreeNode(String name){
		this.name = name;
	}

	public String getAttribute(String key){
		if ( attributes != null )
			return attributes.get(key);
		return null;
	}
	
	public TreeNode getFirstChild(String key){
		if ( children != null ){
			List<TreeNode> c = children.get(key);
			if ( c != null && !c.isEmpty() )
				return c.get(0);
		}
		return  null;
	}
	
	/**
	 * Returns the first child under childKey whose attrKey attribute equals value; value must be
	 * non-null, and children without the attribute never match.
	 */
	public TreeNode findChildByAttribute(String childKey,String attrKey,String value){
		List<TreeNode> lst = getChildren(childKey);
		if ( !lst.isEmpty() ){
			for ( TreeNode node : lst ){
				String val = node.getAttribute(attrKey);
				if ( value.equals(val) )
					return node;
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored list itself, so edits to it change the node; a missing key yields a fresh
	 * empty list that is not put into the map.
	 */
	public List<TreeNode> getChildren(String key){
		if ( children != null ){
			List<TreeNode> c = children.get(key);
			if ( c != null)
				return c;
		}
		return new ArrayList<TreeNode>();
	}
}
