/*
 * Plain holder for an id, code and name picked from a list; toString prints them as
 * "id:1,code:A,name:B".
 */
package com.taltetro.cloud.pos.stock.model;

/**
 * 描述：通用字段实体对象（供应商、经手人、操作员、品牌、类别等的 编号/名称 选择项）
 */

public class CommonFieldModel {
    public long id;
    public String code;
    public String name;

    public CommonFieldModel() {

    }

    @Override
    public String toString() {
        return "id:" + id + ",code:" + code + ",name:" + name;
    }
}
