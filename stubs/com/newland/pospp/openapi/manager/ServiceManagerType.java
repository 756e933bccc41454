/*
 * Stand-in for the Newland OpenAPI's ServiceManagerType: the kinds of manager the app can ask
 * ServiceManagersHelper for. getType() names the Newland service behind each.
 */
package com.newland.pospp.openapi.manager;

public enum ServiceManagerType {
    PRINTER("INewlandPrinterService"),
    SCANNER("INewlandScannerService"),
    BASIC("INewlandBasicService"),
    TRANSACTION("INewlandTransactionService"),
    CARD_READER("INewlandCardReaderService"),
    AUTHORIZED("INewlandAuthorizedService"),
    SERIAL_PORT("INewlandSerialPortService"),
    CASH_DRAWER("INewlandCashDrawerService");

    private final String type;

    ServiceManagerType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
