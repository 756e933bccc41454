/*
 * Stand-in for the PAX SDK's ScanResult: one barcode read by the scanner
 * (content and symbology/format name).
 */
package com.pax.api.scanner;

public class ScanResult {
    private String content;
    private String format;

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
