/*
 * Pairs an int image value with a display name, both fixed at construction.
 */
package net.drarilin.mygarage.model;

public class SearchItem {
    int image;
    String name;

    public SearchItem(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
