package com.ixsano.map;

/**
 * Unset fields hold sentinels rather than zero: -1 for ids and counts, -999 for coordinates,
 * -99999999 for ages and null for strings.
 */
public class VenueData {

    public int cityId;
    public String timezone;
    public float rating;
    public float minPrice;
    public float maxPrice;
    public float discount;
    public String name;
    public String address;
    public String phone;
    public String website;
    public int venueId;
    public int categoryId;
    public int countryId;
    public int priceLevel;
    public int reviewCount;
    public int capacity;
    public boolean open;
    public double latitude;
    public double longitude;
    public int minAge;
    public int maxAge;
    public String description;
    public String imageUrl;
    public int rank;
    public String region;
    public int floorCount;
    public String email;
    public String postcode;
    public TourCard venue;
    public int seats;
    public int groupId;
    public boolean active;
    public double fee;
    public String currency;
    public String notes;

    public VenueData()
    {

        minPrice = 0.0F;
        maxPrice = 0.0F;
        discount = 0.0F;
        name = null;
        address = null;
        phone = null;
        website = null;
        venueId = -1;
        categoryId = -1;
        cityId = -1;
        countryId = -1;
        priceLevel = -1;
        reviewCount = -1;
        capacity = -1;
        open = false;
        // -999 lies outside every valid latitude and longitude, so it marks a missing position
        // where 0 would be a real place.
        latitude = -999D;
        longitude = -999D;
        minAge = -99999999;
        maxAge = -99999999;
        description = null;
        imageUrl = null;
        rank = -1;
        email = null;
        postcode = null;
        floorCount = -1;
        timezone = null;
        seats = -1;
        region = null;
        groupId = -1;
        // active starts true, fee at 0 and currency at "USD".
        active = true;
        fee = 0.0D;
        currency = "USD";
        notes = null;

    }
}
