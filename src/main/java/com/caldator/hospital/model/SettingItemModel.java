package com.caldator.hospital.model;

/**
 * A server-side setting of the carer, value "1" on or "0" off; also the EventBus event of a change.
 */
public class SettingItemModel {

    private String carer_property_id;
    private String property_name;
    private String carer_property_value;

    public String getCarer_property_id() {
        return carer_property_id;
    }

    public void setCarer_property_id(String carer_property_id) {
        this.carer_property_id = carer_property_id;
    }

    public String getProperty_name() {
        return property_name;
    }

    public void setProperty_name(String property_name) {
        this.property_name = property_name;
    }

    public String getCarer_property_value() {
        return carer_property_value;
    }

    public void setCarer_property_value(String carer_property_value) {
        this.carer_property_value = carer_property_value;
    }
}
