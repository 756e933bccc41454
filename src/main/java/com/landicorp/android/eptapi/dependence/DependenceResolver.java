/*
 * Declares loading of dependency XML and queries for class and method entries, module names and a
 * text dump.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

public interface DependenceResolver {
	/**
	 * Bound to the single DefaultDependenceResolver instance, so code using INSTANCE and
	 * getInstance shares one loaded data set.
	 */
	DependenceResolver INSTANCE  = DefaultDependenceResolver.getInstance();

	
	/** 加载指定文件名的依赖文件
	 */
	void loadDependenceXml(String resourceName) throws Exception;
	
	/**加载指定流的依赖文件
	 */
	void loadDependenceXml(InputStream inputStream) throws Exception;
	
	/**获取类的依赖关系
	 */
	Dependence getClassDependence(String className);
	/**获取指定名称的函数依赖关系
	 */
	Dependence getMethodDependence(String className,String methodName);
	/**获取指定名称和签名的函数依赖关系
	 */
	Dependence getMethodDependence(String className,String methodName,String signature);
	
	/**获取所有的依赖数据
	 */
	List<Dependence> getAllDependences();
	
	/** 描述所有的依赖数据
	 */
	String descriptDependence();
	/**获取一在这个依赖文件中所有的模块
	 */
	Set<String> getAllModuleNames();
}
