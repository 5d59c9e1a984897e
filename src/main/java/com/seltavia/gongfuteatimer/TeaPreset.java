/*
 * Holds one brewing preset: a name, an amount kept as text and three infusion integers. It can be
 * built empty and filled through setters, or filled in one call through the all-fields
 * constructor. The integers are boxed, so they may be null.
 */
package com.seltavia.gongfuteatimer;

public class TeaPreset {
    private String presetName;
    private String amount;
    private Integer first_infusion;
    private Integer addition_infusion;
    private Integer number_infusion;

    /**
     * Leaves every field null until the setters run.
     */
    public TeaPreset(){
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Integer getFirst_infusion() {
        return first_infusion;
    }

    public void setFirst_infusion(Integer first_infusion) {
        this.first_infusion = first_infusion;
    }

    public Integer getAddition_infusion() {
        return addition_infusion;
    }

    public void setAddition_infusion(Integer addition_infusion) {
        this.addition_infusion = addition_infusion;
    }

    public Integer getNumber_infusion() {
        return number_infusion;
    }

    public void setNumber_infusion(Integer number_infusion) {
        this.number_infusion = number_infusion;
    }

    /**
     * Stores all five values as given, with no checks, so null or negative numbers pass straight
     * through.
     */
    public TeaPreset(String presetName, String amount, Integer first_infusion, Integer addition_infusion, Integer number_infusion) {
        this.presetName = presetName;
        this.amount = amount;
        this.first_infusion = first_infusion;
        this.addition_infusion = addition_infusion;
        this.number_infusion = number_infusion;
    }
}
