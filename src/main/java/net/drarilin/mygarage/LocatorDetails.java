package net.drarilin.mygarage;

// The workshop page opened from the locator list: the same screen as WorkshopDetails
public class LocatorDetails extends WorkshopDetails {
}
