package com.caldator.hospital.model;

/**
 * A city the carer can work in; also the EventBus event of a city choice.
 */
public class CityModel {

    private int city_id;
    private String area_name;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
