package com.ixsano.geogadtours.ads;

import android.graphics.Bitmap;

//Class to hold an ad
class AdImageInfo
{
    public Bitmap bitmap;
    int adId = 0;
    int campaignId = 0;
    String callback = null;
    String type = null;
    String imageUrl = null;
    int pageLocation = 0;
    int adOrder = 0;
    int picWidth = 0;
    int picHeight = 0;
    boolean enabled = false;
    String headline = null;
    String line1 = null;
    String line2 = null;
    String displayUrl = null;
    String destinationUrl = null;
    int bizPageAdId = 0;

    /**
     * Image ads report their image height. Other types add fixed line heights, e.g. headline plus
     * line1 gives 20 + 18 = 38. type must not be null.
     */
    public int getContentHeight()
    {
        if(type.equals("Image"))
            return getImageHeight();
        else
        {
            int height = 0;
            if(headline != null)
                height += 20;
            if(line1 != null)
                height += 18;
            if(line2 != null)
                height += 18;
            if(displayUrl != null)
                height += 18;
            return height;
        }
    }

    public int getImageHeight()
    {
        // A decoded bitmap's height takes precedence over the stored height.
        return (bitmap != null) ? bitmap.getHeight() : picHeight;
    }
}
