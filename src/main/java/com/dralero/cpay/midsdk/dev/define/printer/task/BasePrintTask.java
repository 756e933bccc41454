/*
 * Common supertype for PrintTask entries; its protected constructor permits creation only from
 * subclasses or this package.
 */
package com.dralero.cpay.midsdk.dev.define.printer.task;

public class BasePrintTask {

    /**
     * 该类限制别人再创建这个类的对象
     */
    protected BasePrintTask() {

    }
}
