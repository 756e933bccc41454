/*
 * Compares the module versions that a dependence description requires with the versions installed
 * on the device, and produces update records for modules whose installed version is older. init
 * stores the context, loads the dependence XML through DependenceResolver, then fills
 * systemSoftVersion from TMS. Both query methods read that map, so they see no installed versions
 * until readSoftVersion has run. getFullUpdateInfos merges requirements across all dependences,
 * while getUpdateInfos merges one class's requirements with one method's, all ordered by the inner
 * VersionComparator.
 */
package com.landicorp.android.eptapi.dependence;

import android.content.Context;

import com.landicorp.android.eptapi.tms.TMS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionTools {
	/**
	 * Eager singleton: the instance is built when the class loads, and the private constructor
	 * blocks other instances.
	 */
	private static VersionTools sInstance = new VersionTools();
	private Comparator<String> versionComparator = new VersionComparator();
	private Context			 mContext;
	/**
	 * Maps module name to installed version; putAll in readSoftVersion overwrites same-named
	 * entries and keeps the rest.
	 */
	private Map<String,String> systemSoftVersion = new HashMap<String, String>();
	
	private VersionTools(){}
	
	public static VersionTools getInstance(){
		return sInstance;
	}
	
	public void init(Context context) throws Exception{
		mContext = context;
		DependenceResolver.INSTANCE.loadDependenceXml("eptand-api-dependence.xml");
		this.readSoftVersion();
	}
	
	public void readSoftVersion(){
		List<String> moduleNames = new ArrayList<String>();
		for (String name : DependenceResolver.INSTANCE.getAllModuleNames()) {
			moduleNames.add(name);
		}
		TMS tms = new TMS();
		// Asks TMS for the versions of every module name the resolver knows from the loaded XML.
		systemSoftVersion.putAll(tms.getModulesVersion("/EPT_System/",moduleNames));
	}
	/** 获取系统的所有相关模块中的最低的更新信息。
	 */
	public List<UpdateInfo> getFullUpdateInfos(){
		List<Dependence> dependences = DependenceResolver.INSTANCE.getAllDependences();
		// Keeps the highest version any dependence requires per module, e.g. "1.2" then "1.10"
		// leaves "1.10", since tokens compare as numbers.
		Map<String, String> leastUpdateVersion= new HashMap<String, String>();
		for (Dependence dependence : dependences) {
			Map<String,String> dependents = dependence.getDependents();
			for(String moduleName:dependents.keySet()){
				String updateVersion = dependents.get(moduleName);
				if(leastUpdateVersion.containsKey(moduleName)){
					String currentVersion = leastUpdateVersion.get(moduleName);
					int compareResult = versionComparator.compare(currentVersion, updateVersion);
					if(compareResult < 0){
						leastUpdateVersion.put(moduleName, updateVersion);
					}
				}else{
					leastUpdateVersion.put(moduleName, updateVersion);
				}
			}
		}
		// Returns null rather than an empty list when no dependence names a module, unlike
		// getUpdateInfos, so callers must check for null.
		if(leastUpdateVersion.isEmpty()){
			return null;
		}
		List<UpdateInfo> updateInfos = new ArrayList<UpdateInfo>();
		for (String moduleName : leastUpdateVersion.keySet()) {
			if(systemSoftVersion.containsKey(moduleName)){
				String systemVersion = systemSoftVersion.get(moduleName);
				String updateVersion = leastUpdateVersion.get(moduleName);
				if(versionComparator.compare(systemVersion, updateVersion) < 0){
					UpdateInfo info = new UpdateInfo();
					info.setUpdateModule(moduleName);
					info.setSystemVersion(systemSoftVersion.get(moduleName));
					info.setUpdateVersion(leastUpdateVersion.get(moduleName));
					updateInfos.add(info);
				}
			}else{
				// A module missing from the installed map is still reported, with an empty system
				// version.
				UpdateInfo info = new UpdateInfo();
				info.setUpdateModule(moduleName);
				info.setSystemVersion("");
				info.setUpdateVersion(leastUpdateVersion.get(moduleName));
				updateInfos.add(info);
			}
		}
		return updateInfos;
	}
	
	public List<UpdateInfo> getUpdateInfos(String className,String methodName, String methodSignature){
		List<UpdateInfo> updateInfos = new ArrayList<UpdateInfo>();
		Dependence classDependence = DependenceResolver.INSTANCE.getClassDependence(className);
		// A class with no dependence entry yields an empty list, not null.
		if(classDependence == null){
			return updateInfos;
		}
		Dependence methodDependence = DependenceResolver.INSTANCE.getMethodDependence(className, methodName,methodSignature);
		Map<String, String> classDependent = classDependence.getDependents();
		if(methodDependence == null || methodDependence.getDependents().isEmpty()){
			//没有具体的方法依赖信息，只有使用类的模块的依赖信息。
			for(String clzModuleName:classDependent.keySet()){
				this.checkAndAddUpdateInfo(updateInfos,clzModuleName,classDependent.get(clzModuleName),systemSoftVersion.get(clzModuleName));
			}
		}else{
			Map<String, String> methodDependent = methodDependence.getDependents();
			if(classDependent.isEmpty()){
				//类没有依赖信息，只比较方法的
				for(String mdModuleName:methodDependent.keySet()){
					this.checkAndAddUpdateInfo(updateInfos,mdModuleName,methodDependent.get(mdModuleName),systemSoftVersion.get(mdModuleName));
				}
			}else{
				//类与方法都有依赖信息。需要做交集
				//如果两个模块都有，取最大的
				//如果只有一个有，取有的。
				for(String clzModuleName:classDependent.keySet()){
					String clzRequestVersion = classDependent.get(clzModuleName);
					// This local shadows the field, which is why the field is reached through
					// this.
					String systemSoftVersion = this.systemSoftVersion.get(clzModuleName);
					if(methodDependent.containsKey(clzModuleName)){
						String mdRequestVersion = methodDependent.get(clzModuleName);
						// On a tie the class version is used, which is the same value.
						if(versionComparator.compare(clzRequestVersion, mdRequestVersion)>=0){
							this.checkAndAddUpdateInfo(updateInfos,clzModuleName,clzRequestVersion,systemSoftVersion);
						}else{
							this.checkAndAddUpdateInfo(updateInfos,clzModuleName,mdRequestVersion,systemSoftVersion);
						}
					}else{
						this.checkAndAddUpdateInfo(updateInfos,clzModuleName,clzRequestVersion,systemSoftVersion);
					}
				}
				// Adds the modules that only the method requires, which the loop above did not
				// visit.
				for(String mdModuleName:methodDependent.keySet()){
					if(!classDependent.containsKey(mdModuleName)){
						this.checkAndAddUpdateInfo(updateInfos,mdModuleName,methodDependent.get(mdModuleName),systemSoftVersion.get(mdModuleName));
					}
				}
			}
		}
		return updateInfos;
	}
	
	private void checkAndAddUpdateInfo(List<UpdateInfo> updateInfos,String moduleName,String requestVersion,String systemVersion) {
		// A module with no installed version arrives here as null and is skipped, unlike in
		// getFullUpdateInfos.
		if(moduleName == null || requestVersion == null || systemVersion == null){
			return ;
		}
		// Records an update only when the requested version is strictly newer than the installed
		// one.
		if(versionComparator.compare(requestVersion, systemVersion)> 0){
			UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.setUpdateModule(moduleName);
			updateInfo.setSystemVersion(systemVersion);
			updateInfo.setUpdateVersion(requestVersion);
			updateInfos.add(updateInfo);
		}
	}

	private class VersionComparator implements Comparator<String> {
		@Override
		public int compare(String ver1, String ver2) {
			if (ver1 == null && ver2 == null)
				return 0;
			if (ver1 == null)
				return -1;
			if (ver2 == null)
				return 1;
			// Runs of non-alphanumeric characters separate tokens, e.g. "2.1-beta" gives "2", "1",
			// "beta".
			String split = "[^a-zA-Z0-9]+";
			String[] tokens1 = ver1.split(split);
			String[] tokens2 = ver2.split(split);

			int n = Math.min(tokens1.length,tokens2.length);

			// Runs to n inclusive so that reaching the end of the shorter array decides: "1.2"
			// sorts below "1.2.0", and equal lengths with equal tokens give 0.
			for (int i = 0; i <= n; i++) {
				if (i == tokens1.length)
					return (i == tokens2.length) ? 0 : -1;
				if (i == tokens2.length)
					return 1;
				// 非数字的段按最大值处理
				int num1 = Integer.MAX_VALUE, num2 = Integer.MAX_VALUE;
				try {
					num1 = Integer.parseInt(tokens1[i]);
				} catch (Exception e) {
				}
				try {
					num2 = Integer.parseInt(tokens2[i]);
				} catch (Exception e) {
				}
				// The sign of the difference decides, so a non-numeric token, held at MAX_VALUE,
				// sorts above any numeric one.
				if (num1 != num2) {
					return num1 - num2;
				}
				// Reached when both tokens are non-numeric or parse equal, e.g. "01" against "1"
				// returns a negative value.
				int result = tokens1[i].compareTo(tokens2[i]);
				if (result != 0) {
					return result;
				}
			}
			return 0;
		}
	}
	
}
