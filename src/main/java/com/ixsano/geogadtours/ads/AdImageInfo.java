package com.ixsano.geogadtours.ads;

import android.graphics.Bitmap;

//Class to hold an ad
class AdImageInfo
{
    public Bitmap bitmap;
    int width = 0;
    int mediaWidth = 0;
    String title = null;
    String type = null;
    String description = null;
    int rank = 0;
    int score = 0;
    int top = 0;
    int height = 0;
    boolean enabled = false;
    String address = null;
    String phone = null;
    String email = null;
    String website = null;
    String caption = null;
    int index = 0;

    /**
     * Image ads report their image height. Other types add fixed line heights, e.g. address plus
     * phone gives 20 + 18 = 38. type must not be null.
     */
    public int getContentHeight()
    {
        if(type.equals("Image"))
            return getImageHeight();
        else
        {
            int H = 0;
            if(address != null)
                H += 20;
            if(phone != null)
                H += 18;
            if(email != null)
                H += 18;
            if(website != null)
                H += 18;
            return H;
        }
    }

    public int getImageHeight()
    {
        // A decoded bitmap's height takes precedence over the stored height.
        return (bitmap != null) ? bitmap.getHeight() : height;
    }
}
