/*
 * Wraps a native RPC channel in a lazily created singleton whose constructor opens the channel
 * through OsPaxApi.open_rpc and throws PosSideException on any nonzero result. Manager objects
 * report their open or closed status through synManagersStatus, which stores it in a shared static
 * flag array keyed by the Managers enum and then recomputes gcManager. finalize closes the channel
 * and clears the singleton only when gcManager is true and the channel is open.
 */
package pax.util;

import android.util.Log;

import com.pax.api.BaseSystemManager;
import com.pax.api.ComputingManager;
import com.pax.api.FileOperateManager;
import com.pax.api.IccManager;
import com.pax.api.MagManager;
import com.pax.api.PedManager;
import com.pax.api.PiccManager;
import com.pax.api.PortManager;
import com.pax.api.PosSideException;
import com.pax.api.PrintManager;

public class RpcClient {
    private final static int ERROR_DATA_INITED = 0x80001000;

    private final static int ERROR_DATA_CONNECT = 0x80010000;

    /**
     * One slot per Managers constant, indexed by ordinal, all starting false; synManagersStatus
     * writes nine of the twelve slots, so keyboard, modem and scanner stay false.
     */
    private static boolean[] managers = new boolean[Managers.values().length];

    enum Managers {
        baseSystem,
        computing,
        fileOperate,
        icc,
        keyboard,
        magic,
        modem,
        ped,
        picc,
        port,
        scanner,
        printer
    }

    private static RpcClient uniqueInstance=null;

    private static final String TAG = RpcClient.class.getSimpleName();

    public boolean isRpcOpenned() {
        return isRpcOpenned;
    }

    private boolean isRpcOpenned = false;

    /**
     * Starts false, so finalize does nothing until at least one status has been reported and every
     * slot reads false.
     */
    private static boolean gcManager;

    public final Object mLock = new Object();

    /**
     * Synchronized so concurrent first calls create one instance; if the constructor throws,
     * uniqueInstance stays null and the next call tries to open again.
     */
    static public synchronized RpcClient getInstance() throws PosSideException {
        if(null == uniqueInstance){
            uniqueInstance = new RpcClient();
        }
        return uniqueInstance;
    }

    private RpcClient() throws PosSideException {
        open_rpc();
    }

    /**
     * A result of 0 sets isRpcOpenned and returns true; any other code clears the flag, is logged
     * with its value and throws, so this never returns false.
     */
    private boolean open_rpc() throws PosSideException {
        System.out.println("RpcClient open rpc");
        int result = OsPaxApi.open_rpc();
        if(result == 0) {
            System.out.println("RpcClient open rpc success!");
            isRpcOpenned = true;
            return isRpcOpenned;
        } else if(result == ERROR_DATA_INITED) {
            isRpcOpenned = false;
            Log.e(TAG, "open rpc failure:ERROR_DATA_INITED," + result);
            throw new PosSideException("ERROR_DATA_INITED");
        } else if(result == ERROR_DATA_CONNECT) {
            isRpcOpenned = false;
            Log.e(TAG, "open rpc failure:ERROR_DATA_CONNECT," + result);
            throw new PosSideException("ERROR_DATA_CONNECT");
        } else {
            isRpcOpenned = false;
            Log.e(TAG, "open rpc failure:other," + result);
            throw new PosSideException("ERROR_DATA_CONNECT");
        }
    }

    /**
     * The isRpcOpenned guard lets the native close run at most once per successful open; the flag
     * is cleared before the native call.
     */
    private void closeRPC() {
        if(isRpcOpenned ) {
            System.out.println("RpcClient close rpc");
            isRpcOpenned = false;
            OsPaxApi.close_rpc();
        }
    }

    /**
     * An object of none of the listed types changes no slot, but gcManager is still recomputed
     * from the current flags.
     */
    public static void synManagersStatus(Object manager, boolean status) {
        if(manager instanceof BaseSystemManager) {
            managers[Managers.baseSystem.ordinal()] = status;
        } else if(manager instanceof ComputingManager) {
            managers[Managers.computing.ordinal()] = status;
        } else if(manager instanceof FileOperateManager) {
            managers[Managers.fileOperate.ordinal()] = status;
        } else if(manager instanceof IccManager) {
            managers[Managers.icc.ordinal()] = status;
        } else if(manager instanceof MagManager) {
            managers[Managers.magic.ordinal()] = status;
        } else if(manager instanceof PedManager) {
            managers[Managers.ped.ordinal()] = status;
        } else if(manager instanceof PiccManager) {
            managers[Managers.picc.ordinal()] = status;
        } else if(manager instanceof PortManager) {
            managers[Managers.port.ordinal()] = status;
        } else if(manager instanceof PrintManager) {
            managers[Managers.printer.ordinal()] = status;
        }

        // Example: slots [false, true, ...] set gcManager false at the first true and stop; with
        // every slot false, each pass sets it true.
        for(boolean s: managers) {
            if(s) {
                gcManager = false;
                break;
            } else {
                gcManager = true;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        if(gcManager && isRpcOpenned) {
            closeRPC();
            uniqueInstance = null;
            System.out.println("RpcClient finalize()");
            super.finalize();
        }
    }
}
