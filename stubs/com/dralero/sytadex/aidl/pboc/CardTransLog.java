/*
 * Stand-in for the Dralero device service's CardTransLog (AIDL parcelable):
 * one transaction log record read from an IC card. Its fields are not read by
 * this code; PbocCallback only wraps the records for the application.
 */
package com.dralero.sytadex.aidl.pboc;

public class CardTransLog {
}
