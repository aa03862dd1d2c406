/*
 * Holds one workshop's id, name, address and phone as strings; Profile fills them from
 * workshop_list entries in that order.
 */
package net.drarilin.mygarage.model;

public class LocatorInfo {
    String id, name, address, phone;

    public LocatorInfo(String id, String name, String address, String phone) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
