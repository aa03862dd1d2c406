/*
 * Holds one SOS place entry as seven strings, read only through getters.
 */
package net.drarilin.mygarage.model;

public class SOSInfo {
    /**
     * lat and lng stay strings; a caller that needs numbers must parse them, and
     * Double.parseDouble, for example, throws on malformed text.
     */
    String id, service, title, address, phone, lat, lng;

    public SOSInfo(String id, String service, String title, String address, String phone, String lat, String lng) {
        this.id = id;
        this.service = service;
        this.title = title;
        this.address = address;
        this.phone = phone;
        this.lat = lat;
        this.lng = lng;
    }

    public String getId() {
        return id;
    }

    public String getService() {
        return service;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
