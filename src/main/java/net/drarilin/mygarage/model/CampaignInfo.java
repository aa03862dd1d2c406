/*
 * Holds one campaign entry's five strings, set once in the constructor and only read through
 * getters.
 */
package net.drarilin.mygarage.model;

public class CampaignInfo {
    /**
     * link and thumbnail are kept as given, with no check that they are valid addresses.
     */
    String title, time, thumbnail, link, details;

    public CampaignInfo(String title, String time, String thumbnail, String link, String details) {
        this.title = title;
        this.time = time;
        this.thumbnail = thumbnail;
        this.link = link;
        this.details = details;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink() {
        return link;
    }

    public String getDetails() {
        return details;
    }
}
