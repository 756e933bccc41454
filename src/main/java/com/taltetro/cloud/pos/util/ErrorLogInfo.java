/*
 * Holds an error's cause together with a header joined by colons from menu id, menu name and
 * method; for example, 01, Sales and pay give 01:Sales:pay.
 */
package com.taltetro.cloud.pos.util;

public class ErrorLogInfo {
    public StringBuilder header;
    public Throwable causes;

    /**
     * 设置日志头部信息
     */
    public void setLogHeaderInfo(String menuid, String menuname, String method, Throwable causes) {
        header = new StringBuilder(menuid).append(":").append(menuname).append(":")
                .append(method);
        this.causes = causes;
    }
}
