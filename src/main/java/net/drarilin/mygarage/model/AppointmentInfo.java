/*
 * Holds one appointment as received from the server, with every field kept as the string it
 * arrived as.
 */
package net.drarilin.mygarage.model;

public class AppointmentInfo {
    /**
     * MyAppointments fills marketName from workshop_name and name from user_name; dateTime and
     * acceptReject stay raw strings, with no parsing or checking.
     */
    String id, workshopId, marketName, ownerId, userId, name, text, dateTime, acceptReject, denyReason, photo;

    /**
     * Eleven strings in a fixed order; callers pass them by position, so swapping two of them
     * still compiles.
     */
    public AppointmentInfo(String id, String workshopId, String marketName, String ownerId, String userId, String name, String text, String dateTime, String acceptReject, String denyReason, String photo) {
        this.id = id;
        this.workshopId = workshopId;
        this.marketName = marketName;
        this.ownerId = ownerId;
        this.userId = userId;
        this.name = name;
        this.text = text;
        this.dateTime = dateTime;
        this.acceptReject = acceptReject;
        this.denyReason = denyReason;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getWorkshopId() {
        return workshopId;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getAcceptReject() {
        return acceptReject;
    }

    public String getDenyReason() {
        return denyReason;
    }

    public String getPhoto() {
        return photo;
    }
}
