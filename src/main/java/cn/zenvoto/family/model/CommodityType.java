/*
 * Plain serializable pair of a product category id and its name; without an equals override, two
 * instances with the same id are still different objects.
 */
package cn.zenvoto.family.model;

import java.io.Serializable;

/**
 * 功能简述：商品分类实体类
 */
public class CommodityType implements Serializable {
    private long id;// 分类ID
    private String typeName;// 分类名称

    public CommodityType() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
