/*
 * Stand-in for the CPAY mid-SDK's SerialPortDevImpl: the terminal's serial
 * port (AidlSerialPort of the device service). receive() runs
 * SerialPortDevImplClosure, which asks the port for data; results reach the
 * DataReceiver through AbsSerialPortDev's handler. Without the device service
 * there is no port: open/send only log and receive() reports an error.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.AbsSerialPortDev;
import com.dralero.cpay.midsdk.dev.define.serialport.DataReceiver;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;
import com.dralero.sytadex.aidl.serialport.AidlSerialPort;

class SerialPortDevImpl extends AbsSerialPortDev {

    private static SerialPortDevImpl instance;

    private AidlSerialPort serialPort;

    private SerialPortDevImpl() {
        super();
    }

    static synchronized SerialPortDevImpl getInstance(AidlSerialPort serialPort) {
        if (instance == null) {
            instance = new SerialPortDevImpl();
        }
        instance.serialPort = serialPort;
        return instance;
    }

    /** The port, for SerialPortDevImplClosure. */
    static AidlSerialPort access$000(SerialPortDevImpl owner) {
        return owner.serialPort;
    }

    @Override
    public void open(EnumRate enumRate) {
        if (serialPort == null) {
            logger.warn(TAG, "open: no serial port");
        }
    }

    @Override
    public void send(byte[] data) {
        if (serialPort == null) {
            logger.warn(TAG, "send: no serial port");
        }
    }

    @Override
    public void receive(int timeoutSeconds, DataReceiver receiver) {
        this.receiver = receiver;
        if (serialPort == null) {
            MessageSender.sendMessage(handler, MSG_ERROR, ErrorCode.ERR_REMOTE_EXP, "no serial port");
            return;
        }
        new Thread(new SerialPortDevImplClosure(this, timeoutSeconds)).start();
    }

    @Override
    public void close() {
    }
}
