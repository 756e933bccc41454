/*
 * Reads dependency XML into an in-memory list of class entries and answers queries against it
 * through one shared instance. loadDependenceXml turns each class element into a ClassDependence
 * holding its dependent modules and method entries, and appends it to the list, so the results of
 * successive loads accumulate. getClassDependence and getMethodDependence search that list, the
 * latter narrowing by method name and then by signature. getAllDependences, getAllModuleNames and
 * descriptDependence walk the whole list to flatten, collect or print it, and return empty results
 * until a load has run.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultDependenceResolver implements DependenceResolver {
	/**
	 * Created eagerly when the class loads; with the constructor private, callers reach it through
	 * getInstance or DependenceResolver.INSTANCE.
	 */
	private static DependenceResolver sInstance = new DefaultDependenceResolver();
	
	/**
	 * Shared by every query and kept in load order; loads append and nothing removes, so loading
	 * one file twice keeps duplicate entries and lookups return the first.
	 */
	private List<ClassDependence> classDependences = new ArrayList<ClassDependence>();
	
	private DefaultDependenceResolver() {
		
	}
	public static DependenceResolver getInstance(){
		return sInstance;
	}
	
	@Override
	public String descriptDependence() {
		// Emits one class element per entry, with its dependent lines and nested method elements,
		// and no enclosing root; dependents follow HashMap iteration order, so their order is not
		// fixed.
		StringBuffer text = new StringBuffer();
		for(ClassDependence classDepend:classDependences){
			text.append("<class name=\"");
			text.append(classDepend.getName());
			text.append("\">");
			text.append("\n");
			Map<String,String> dependents = classDepend.getDependents();
			for(String key:dependents.keySet()){
				text.append("\t");
				text.append("<dependent module=\"");
				text.append(key);
				text.append("\" ");
				text.append("since=\"");
				text.append(dependents.get(key));
				text.append("\"/>");
				text.append("\n");
			}

			List<MethodDependence> methodDepends = classDepend.getMethodDependences();
			for (MethodDependence methodDepend : methodDepends) {
				text.append("\t");
				text.append("<method name=\"");
				text.append(methodDepend.getName());
				text.append("\">");
				text.append("\n");
				dependents = methodDepend.getDependents();
				for(String key:dependents.keySet()){
					text.append("\t\t");
					text.append("<dependent module=\"");
					text.append(key);
					text.append("\" ");
					text.append("since=\"");
					text.append(dependents.get(key));
					text.append("\"/>");
					text.append("\n");
				}
				text.append("\t");
				text.append("</method>");
				text.append("\n");
				
			}
			text.append("</class>");
			text.append("\n");
			
		}
		return text.toString();
	}
	

	@Override
	public void loadDependenceXml(String resourceName) throws Exception {
		// Both a null name and a resource the class loader cannot find end as a silent no-op,
		// because the stream overload returns on null.
		if(resourceName == null) return;
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(resourceName);
		loadDependenceXml(inputStream);
	}
	
	@Override
	public void loadDependenceXml(InputStream inputStream) throws Exception {
		if(inputStream == null) return;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// 不解析外部实体
		try {
			// All three features share one try, so if the parser rejects one, the later ones are
			// not set and parsing continues with the defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}
		DocumentBuilder builder = factory.newDocumentBuilder(); 
		Document doc = builder.parse(inputStream); 
		Element root = doc.getDocumentElement(); 
		// Matches class elements at any depth below the root, in document order, not only direct
		// children.
		NodeList classNodes = root.getElementsByTagName("class");
		for (int i = 0; i < classNodes.getLength(); i++) {
			// A class element without a name attribute makes getNamedItem return null, so the load
			// throws, keeping only the classes already appended.
			Node node = classNodes.item(i);
            //获取name值
            String className = node.getAttributes().getNamedItem("name").getNodeValue(); 

            ClassDependence classDepend = new ClassDependence(className);
            
            NodeList child = node.getChildNodes();
            for (int j = 0; j < child.getLength(); j++) {
                Node attr = child.item(j);
                // Text and comment children have names such as #text that match neither branch and
                // are skipped.
                String nodeName = attr.getNodeName();
                if("dependent".equals(nodeName)){
                	classDepend.addDependent(
                			attr.getAttributes().getNamedItem("module").getNodeValue(),
                			attr.getAttributes().getNamedItem("since").getNodeValue());
                }
                if("method".equals(nodeName)){
                	String methodName = attr.getAttributes().getNamedItem("name").getNodeValue(); 
                	MethodDependence methodDepend = new MethodDependence(className,methodName);
                	// The signature attribute is optional; an unsigned method acts as the default
                	// overload in getMethodDependence.
                	Node sigNode = attr.getAttributes().getNamedItem("signature");
                	if(sigNode != null){
                		methodDepend.setSignature(sigNode.getNodeValue());
                	}
                	NodeList mchild = attr.getChildNodes();
                	for (int k = 0; k < mchild.getLength(); k++) {
                		Node mattr = mchild.item(k);
                        String mNodeName = mattr.getNodeName();
                        if("dependent".equals(mNodeName)){
                        	methodDepend.addDependent(
                        			mattr.getAttributes().getNamedItem("module").getNodeValue(),
                        			mattr.getAttributes().getNamedItem("since").getNodeValue());
                        }
                	}
                	// The order of methods follows the XML and decides which unsigned overload
                	// wins later.
                	classDepend.getMethodDependences().add(methodDepend);
                }
                
            }
            classDependences.add(classDepend);
		}
	}
	
	@Override
	public ClassDependence getClassDependence(String className) {
		// Names are stored slash-separated, so dotted input such as com.a.B is matched as com/a/B;
		// a null name throws.
		className = className.replace('.','/');
		for(ClassDependence dependence:classDependences){
			if(className.equals(dependence.getName())){
				return dependence; 
			}
		}
		return null;
	}
	@Override
	public MethodDependence getMethodDependence(String className,
			String methodName) {
		// With a null signature, a method listed only with a signature never matches, while an
		// unsigned one does.
		return getMethodDependence(className, methodName, null);
	}
	@Override
	public MethodDependence getMethodDependence(String className,
			String methodName, String signature) {
		ClassDependence classDependence = getClassDependence(className);
		if(classDependence == null){
			return null;
		}
		List<MethodDependence> methodDepends = classDependence.getMethodDependences();
		List<MethodDependence> methods= new ArrayList<MethodDependence>();
		for (MethodDependence methodDepend : methodDepends) {
			if(methodName.equals(methodDepend.getName())){
				methods.add(methodDepend);
			}
		}
		int size = methods.size();
		if(size < 1){
			//没有找到方法名相同的方法
			return null;
		}else if(size == 1){
			MethodDependence one = methods.get(0);
			// A lone match that carries a signature must equal the requested one exactly; stored
			// (I)V with requested null gives null.
			if(one.hasSignature()){
				if(one.getSignature().equals(signature)){
					return one;
				}else{
					return null;//签名不一致
				}
			}
			return one;
		}else if(size > 1){
			//找到方法名相同的一簇方法，用签名来精确确。
			MethodDependence resultOne = null;
			// An exact signed match stops the search, and an unsigned entry is only a fallback.
			// For [unsigned U, signed S=(I)V], asking (I)V gives S and asking null gives U; with
			// no signed match the last unsigned entry wins.
			for (MethodDependence methodDepend : methods) {
				if(methodDepend.hasSignature()){
					if(methodDepend.getSignature().equals(signature)){
						resultOne = methodDepend;
						break;
					}
				}else{
					//方法无签名，当作默认方法，就返回这个方法。
					resultOne = methodDepend;
				}
			}
			return resultOne;
		}else{
			return null;
		}
	}
	@Override
	public List<Dependence> getAllDependences() {
		// Builds a new list on each call: all class entries first, then every class's method
		// entries grouped by class.
		List<Dependence> dependences = new ArrayList<Dependence>();
		dependences.addAll(classDependences);
		for (ClassDependence classDependence : classDependences) {
			dependences.addAll(classDependence.getMethodDependences());
		}
		return dependences;
	}
	@Override
	public Set<String> getAllModuleNames() {
		// The TreeSet returns module names from classes and methods sorted and without repeats.
		Set<String> moduleNames = new TreeSet<String>();
		for (ClassDependence classDependence : classDependences) {
			Map<String,String> dependent = classDependence.getDependents();
			addModuleName(moduleNames, dependent);
			List<MethodDependence> methodDependences = classDependence.getMethodDependences();
			for (MethodDependence methodDependence : methodDependences) {
				addModuleName(moduleNames, methodDependence.getDependents());
			}
		}
		return moduleNames;
	}
	
	private void addModuleName(Set<String> moduleNames, Map<String, String> dependents) {
		for(String key:dependents.keySet()){
			// Null and empty module keys are dropped.
			if(key != null && !"".equals(key)){
				moduleNames.add(key);
			}
		}
	}

}
