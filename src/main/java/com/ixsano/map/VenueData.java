/*
 * Plain holder for one venue or tour stop on the map: identifiers, position, pricing and display
 * text. Its fields are public and it has no behaviour beyond setting defaults. bearing is left at
 * Java's default of zero.
 */
package com.ixsano.map;

public class VenueData {

    public int tourStopId;
    public String iconUrl;
    public float bearing;
    public float distance;
    public float nearness;
    public float pitch;
    public String name;
    public String author;
    public String phone;
    public String mediaType;
    public int tourId;
    public int customTourId;
    public int bizPageId;
    public int dealId;
    public int bannerId;
    public int campaignId;
    public boolean open;
    public double latitude;
    public double longitude;
    public int minAge;
    public int maxAge;
    public String distanceText;
    public String duration;
    public int rank;
    public String callback;
    public int iconId;
    public String dealDescription;
    public String expiresText;
    public TourCard card;
    public int clickedAdId;
    public int index;
    public boolean free;
    public double price;
    public String currency;
    public String priceLabel;

    public VenueData()
    {

        distance = 0.0F;
        nearness = 0.0F;
        pitch = 0.0F;
        name = null;
        author = null;
        phone = null;
        mediaType = null;
        // Every id field uses -1 to mean none.
        tourId = -1;
        customTourId = -1;
        tourStopId = -1;
        bizPageId = -1;
        dealId = -1;
        bannerId = -1;
        campaignId = -1;
        open = false;
        // -999 lies outside valid latitude (-90..90) and longitude (-180..180), so it marks a
        // position that has not been set.
        latitude = -999D;
        longitude = -999D;
        // Ages start far below any real age, as an unset marker.
        minAge = -99999999;
        maxAge = -99999999;
        distanceText = null;
        duration = null;
        rank = -1;
        dealDescription = null;
        expiresText = null;
        iconId = -1;
        iconUrl = null;
        clickedAdId = -1;
        callback = null;
        index = -1;
        // free starts true, price at 0 and currency at "USD".
        free = true;
        price = 0.0D;
        currency = "USD";
        priceLabel = null;

    }
}
