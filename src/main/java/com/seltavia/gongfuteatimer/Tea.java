/*
 * Holds the seven values that describe one tea: two names, a Chinese name, temperatures in Celsius
 * and Fahrenheit, the amount and the infusion count. The constructor sets them once, and they are
 * only read back through getters.
 */
package com.seltavia.gongfuteatimer;

/**
 * Plain holder for one tea of the Explore list.
 */
public class Tea {
    private String bigname;
    private String smallname;
    private String celcius;
    private String fahrenheit;
    private String amount;
    /**
     * Boxed, so getInfusions returns null when the constructor was given null, and a caller that
     * unboxes it would then throw.
     */
    private Integer infusions;
    private String chineseName;

    public Tea(String bigname, String smallname, String celcius, String fahrenheit, String amount, Integer infusions, String chineseName) {
        this.bigname = bigname;
        this.smallname = smallname;
        this.celcius = celcius;
        this.fahrenheit = fahrenheit;
        this.amount = amount;
        this.infusions = infusions;
        this.chineseName = chineseName;
    }

    public String getBigname() {
        return bigname;
    }

    public String getSmallname() {
        return smallname;
    }

    public String getCelcius() {
        return celcius;
    }

    public String getFahrenheit() {
        return fahrenheit;
    }

    public String getAmount() {
        return amount;
    }

    public Integer getInfusions() {
        return infusions;
    }

    public String getChineseName() {
        return chineseName;
    }
}
