/*
 * Base record for one named element, identified by a tag such as "class", that maps each module it
 * depends on to a since value; ClassDependence builds on it.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.HashMap;
import java.util.Map;

public class Dependence {
	private String parentName = "";
	private String tag;
	private String name;
	private Map<String,String> dependents = new HashMap<String,String>();
	
	public Dependence(String tag, String name){
		this.tag = tag;
		this.name = name;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public boolean isTag(String tag){
		if(tag == null){
			return false;
		}
		return tag.equals(this.tag);
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The map is keyed by module, so adding the same module again replaces its since value.
	 */
	public void addDependent(String moduleName,String since){
		dependents.put(moduleName, since);
	}
	public Map<String, String> getDependents() {
		return dependents;
	}

	@Override
	public String toString() {
		// Prints one line per dependent module, each prefixed with the tag and name; an element
		// with no dependents yields an empty string.
		StringBuffer text = new StringBuffer();
		for(String key:dependents.keySet()){
			text.append("[");
			text.append(tag);
			text.append("=");
			text.append(name);
			text.append("]:");
			text.append("<dependent module=\"");
			text.append(key);
			text.append("\" ");
			text.append("since=\"");
			text.append(dependents.get(key));
			text.append("\"/>");
			text.append("\n");
		}
		return text.toString();
	}

	
}
