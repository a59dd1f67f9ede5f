/*
 * Holds a disease name and whether it is selected; setters return this so calls can be chained,
 * and selection starts false.
 */
package com.zenvetia.doctor.bean;

/**
 * 疾病数据
 */
public class DiseaseBean {
    private String name;
    private boolean isSelect = false;

    public String getName() {
        return name;
    }

    public DiseaseBean setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public DiseaseBean setSelect(boolean select) {
        isSelect = select;
        return this;
    }
}
