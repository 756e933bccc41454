/*
 * Stand-in for the calmero printer-control interface that each printer model implements
 * (PrinterList keys its map by getType()).
 */
package cn.calmero.printer.control;

public interface BasePrinterInterface {

    String getType();
}
