/*
 * Pairs a class name, under the tag "class", with its own module dependents and a mutable list of
 * its method entries.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.ArrayList;
import java.util.List;

public class ClassDependence extends Dependence {
	
	private List<MethodDependence> methodDependences = new ArrayList<MethodDependence>();
	
	public ClassDependence(String name) {
		super("class", name);
	}

	public List<MethodDependence> getMethodDependences() {
		return methodDependences;
	}

}
