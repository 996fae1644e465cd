/*
 * A View that holds one venue's display fields and the device's orientation values, and implements
 * Touchable. Nothing is drawn here. The constructor only sets defaults: -1 for unset indices,
 * counts and bearing, null for unset text, 1 for scale and 0 for pitch, roll and yaw. speed and
 * altitude are left at Java's default of zero.
 */
package com.ixsano.map;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.ixsano.geogadtours.Touchable;

public class GeoVenueView extends View implements Touchable
{
    private final String tag = "SampleVenue";
    public int maxItems;
    public int columnIndex;
    public int ratingLevel;
    public String summary;
    public int level;
    public int rowIndex;
    public String tagLine;
    public int sortIndex;
    public String title;
    public String bookingUrl;
    public String subtitle;
    public String code;
    public int floor;
    public int groupIndex;
    public int sectionIndex;
    public int pageIndex;
    public int kind;
    public String shareUrl;
    public float scale;
    public int zone;
    public String mapUrl;
    public int minItems;
    public String label;
    public boolean featured;
    /**
     * pitch, roll, yaw, speed and altitude are volatile, so a write on one thread becomes visible
     * to reads on another without locking.
     */
    public volatile float pitch;
    public volatile float roll;
    public volatile float yaw;
    public volatile float speed;
    public volatile double altitude;
    public float bearing;
    public String logoUrl;
    public String note;
    public String photoUrl;
    public String ticketUrl;
    public String description;
    public String rawJson;
    /**
     * Static, so every instance shares one location; nothing in this class assigns it.
     */
    public static Location lastKnownLocation;


    public GeoVenueView(Context context) {
        super(context);
        title = null;
        level = -1;
        subtitle = null;
        bearing = -1F;
        kind = -1;
        photoUrl = null;
        logoUrl = null;
        mapUrl = null;
        shareUrl = null;
        groupIndex = -1;
        rowIndex = -1;
        columnIndex = -1;
        pageIndex = -1;
        sortIndex = -1;
        summary = null;
        featured = false;
        bookingUrl = null;
        ticketUrl = null;
        ratingLevel = -1;
        tagLine = null;
        sectionIndex = -1;
        floor = -1;
        zone = -1;
        code = null;
        note = null;
        label = null;
        scale = 1.0F;
        maxItems = -1;
        minItems = -1;
        pitch = 0.0F;
        roll = 0.0F;
        yaw = 0.0F;

    }
}
