/*
 * Stand-in for the Landi EPT API's built-in printer. Printing is done by queuing Steps on a
 * Progress and starting it; the Progress runs the steps against the printer and reports the final
 * status through onFinish(). There is no Landi printer here: starting a Progress fails with a
 * RequestException, as the real API does when the device service cannot be reached.
 */
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static final String NO_PRINTER = "Landi printer is not available";

    private Printer() {
    }

    public void printText(String text) throws RequestException {
        throw new RequestException(NO_PRINTER);
    }

    public void cutPaper() throws RequestException {
        throw new RequestException(NO_PRINTER);
    }

    public static abstract class Step {
        public abstract void doPrint(Printer printer) throws Exception;
    }

    public static abstract class Progress extends Step {
        private final List<Step> steps = new ArrayList<Step>();

        public void addStep(Step step) {
            steps.add(step);
        }

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void start() throws RequestException {
            throw new RequestException(NO_PRINTER);
        }
    }
}
