/*
 * Holds one picker row as six strings filled through setters. Only phonecode, abbr and entity can
 * be read back; name, code and flag_url have setters but no getters.
 */
package com.talvirex.sharedreminder.data;

/**
 * One country of the country picker: dialling code, display name (entity) and ISO abbreviation.
 */
public class CountryCodeDetail {

    /**
     * Every field is null until its setter is called.
     */
    private String phonecode;
    private String name;
    private String code;
    private String abbr;
    private String flag_url;
    private String entity;

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setFlag_url(String flag_url) {
        this.flag_url = flag_url;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }
}
