package com.example.a2.model;

/**
 * The company config from the config endpoint; zb is "longitude,latitude".
 */
public class TConfig {

    private String companyName;

    private String phone;

    private String ext1;

    private String zb;

    public String getCompanyName() {
        return companyName;
    }

    public String getPhone() {
        return phone;
    }

    public String getExt1() {
        return ext1;
    }

    public String getZb() {
        return zb;
    }
}
