/*
 * Stand-in for the Gprinter SDK's GpEquipmentPort (com.gprinter.io): only the
 * OnDataReceived callback interface that a customer display reports through.
 * No Gprinter device is present, so nothing ever calls these methods except
 * CustomerDisplay reporting that its port could not be opened.
 */
package com.gprinter.io;

public class GpEquipmentPort {

    public interface OnDataReceived {

        void onPortOpen(boolean isOpen);

        void onBacklightStatus(boolean isOn);

        void onBacklightTimeout(int timeout);

        void onCursorPosition(int row, int col);

        void onDisplayRowAndColumn(int rows, int columns);

        void onUpdateSuccess();

        void onUpdateFail(String message);
    }
}
