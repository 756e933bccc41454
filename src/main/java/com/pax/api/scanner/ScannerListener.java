package com.pax.api.scanner;

public interface ScannerListener {
	/**
	 * return scan result
	 * @param result scan result
	 */
	public void scanOnRead(ScanResult result);
	
	/**
	 * scan completed
	 */
	public void scanOnComplete();
	
	/**
	 * return scan canceled 
	 */
	public void scanOnCancel();
}
