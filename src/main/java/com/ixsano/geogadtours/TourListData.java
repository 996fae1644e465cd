/*
 * Mutable holder for a tour list: an index that starts at -1, plus stops and routes arrays that
 * start null. The setters store the arrays as given and the getters return those same references.
 */
package com.ixsano.geogadtours;

public class TourListData {

    //properties
    private int index;
    private TourNode stops[];
    private StopInfo routes[];

    //constructor
    public TourListData() {
        index = -1;
        stops = null;
        routes = null;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) { this.index = index; }

    public void setStops(TourNode[] stops) { this.stops = stops; }

    public void setRoutes(StopInfo[] routes) { this.routes = routes; }

    public StopInfo[] getRoutes() { return this.routes; }

    public TourNode[] getStops() { return this.stops; }


}
