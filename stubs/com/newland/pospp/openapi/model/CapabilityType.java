/*
 * Stand-in for the Newland OpenAPI's CapabilityType: the device capabilities a Newland terminal can
 * provide. type() is the intent action (the service's AIDL interface name) the capability is
 * served under, as matched against IProvider.getAction().
 */
package com.newland.pospp.openapi.model;

public enum CapabilityType {
    CARD_READER("com.newland.pospp.openapi.services.INewlandCardReaderService"),
    PRINTER("com.newland.pospp.openapi.services.INewlandPrinterService"),
    SCANNER("com.newland.pospp.openapi.services.INewlandScannerService"),
    BASIC("com.newland.pospp.openapi.services.INewlandBasicService"),
    TRANSACTION("com.newland.pospp.openapi.services.INewlandTransactionService"),
    AUTHORIZED("com.newland.pospp.openapi.services.INewlandAuthorizedService"),
    SERIAL_PORT("com.newland.pospp.openapi.services.INewlandSerialPortService"),
    CASH_DRAWER("com.newland.pospp.openapi.services.INewlandCashDrawerService");

    private final String type;

    CapabilityType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
