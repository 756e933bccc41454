package com.taltetro.cloud.pos.db;

/**
 * 激活
 */
public class Activation {
    public String value; //值,保持一定要跟服务器返回的字段一样,否则解析会出错
    public String text; //说明
}
