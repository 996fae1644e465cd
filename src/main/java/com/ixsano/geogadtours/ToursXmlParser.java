/*
 * SAX handler that builds a TourListData from a tour catalog. Each tourStop element becomes a
 * StopInfo filled from its attributes. Each tourNode, adNode, adIntro or adExit element becomes a
 * TourNode tagged with the number of stops closed before it. Text is kept only inside imageInfo,
 * MP3Info, VideoInfo and duration, as tracked in currentElement. Closing Tours copies the stops
 * and nodes into arrays on the catalog when at least one node was seen, and otherwise sets the
 * catalog to null. Elements are matched on localName, so the parser must report local names.
 */
package com.ixsano.geogadtours;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX XML parser class to parse tour catalogs
 */
public class ToursXmlParser extends DefaultHandler{
    
    /**
     * Non-null only between a tourStop's start and end tags. MP3Info and VideoInfo text writes to
     * it, so those elements are expected inside a stop.
     */
    private StopInfo currentStop = null;
    /**
     * Count of nodes closed so far across all stops. A new stop stores it as position, which is
     * where that stop's nodes begin in the node array.
     */
    private int nodeCount = 0;
    /**
     * Count of stops closed so far. Each node takes it as tourIndex, so nodes inside the first
     * stop get 0.
     */
    private int tourCount = 0;
    /**
     * Count of nodes closed in the current stop. Each node takes the incremented value as its
     * 1-based order, and the stop takes the final value as nodeTotal.
     */
    private int nodeOrder = 0;
    private TourNode currentNode = null;
    /**
     * Name of the element whose text is wanted, or a placeholder that matches no branch in
     * characters.
     */
    private String currentElement = "some text";
    private ArrayList stops = new ArrayList();
    private ArrayList nodes = new ArrayList();
    /**
     * Recreated at each document start, and set to null when Tours closes with no nodes.
     */
    private TourListData catalog = new TourListData();
    
    /**
     * I get the current list data
     * @return TourListData
     */
    public TourListData getCatalog() {
        return catalog;
    }
    
    @Override
    public void characters(char[] ch, int start, int length){
    
        if (currentElement.equals("imageInfo")) {
            currentNode.imageInfo = append(currentNode.imageInfo, ch, start, length);
        } else if (currentElement.equals("MP3Info")) {
        	// A stop's mediaType follows the last media element seen inside it; for example, audio
        	// and then video gives "Video". The node gets the lowercase form.
        	currentStop.mediaType = "Audio";
        	currentNode.mediaType = "audio";
        	currentNode.audioUrl = append(currentNode.audioUrl, ch, start, length);
        } else if (currentElement.equals("duration")) {
        	// Text in each call is parsed on its own. Text that is not an integer, including
        	// surrounding whitespace, throws NumberFormatException and ends the parse.
        	String value = new String(ch, start, length);
        	currentNode.durationSeconds = Integer.parseInt(value);
        }  else if (currentElement.equals("VideoInfo")) {
        	currentStop.mediaType = "Video";
        	currentNode.mediaType = "video";
        	currentNode.videoUrl = append(currentNode.videoUrl, ch, start, length);
        } else if (currentElement.equals("duration")) {
        	String value = new String(ch, start, length);
        	currentNode.durationSeconds = Integer.parseInt(value);
        } 
    }
    /**
     * A text node may arrive in several chunks (an entity such as &amp; splits it), so the chunks
     * are joined.
     */
    private String append(String value, char[] ch, int start, int length) {
        // A null value becomes empty text, so the first chunk simply becomes the value.
        return (value == null ? "" : value) + new String(ch, start, length);
    }
    
    @Override
    public void endDocument(){

    }
    
    @Override
    public void endElement(String namespaceURI, String localName, String qName){
        // Text after a closing tag (whitespace between elements) belongs to no value.
        currentElement = "some text";
        // Closing a stop stores how many nodes it held and resets the per-stop counter.
        // Incrementing tourCount gives nodes in later stops the next tourIndex.
        if (localName.equals("tourStop")) {
		    currentStop.nodeTotal = nodeOrder;
		    stops.add(currentStop);
		    currentStop = null;
		    tourCount++;
		    nodeOrder = 0;
        }else if(localName.equals("tourNode")){
		    // The pre-increment gives a 1-based order; for example, the third node in a stop gets
		    // order 3. Ad nodes, intros and exits share this numbering with plain nodes.
		    currentNode.order = ++nodeOrder;
		    nodes.add(currentNode);
		    currentNode = null;
		    nodeCount++;
        }else if(localName.equals("adNode")){
		    currentNode.order = ++nodeOrder;
		    nodes.add(currentNode);
		    currentNode = null;
		    nodeCount++;
        }else if(localName.equals("adIntro")){
		    currentNode.order = ++nodeOrder;
		    nodes.add(currentNode);
		    currentNode = null;
		    nodeCount++;
        }else if(localName.equals("adExit")){
		    currentNode.order = ++nodeOrder;
		    nodes.add(currentNode);
		    currentNode = null;
		    nodeCount++;
		}else if (localName.equals("Tours")) {
		    // A catalog with stops but no nodes also comes out null.
		    if(nodeCount >=1){
                int i = 0;
                int totalStops = stops.size();
                // Stops go to setRoutes and nodes go to setStops, each copied from its list into a
                // typed array.
                StopInfo[] stopArray = new StopInfo[totalStops];
                for(i = 0; i < totalStops; i++){
                    stopArray[i] = (StopInfo)stops.get(i);
                }
                
                int totalNodes = nodes.size();
                TourNode[] nodeArray = new TourNode[totalNodes];
                for(i = 0; i < totalNodes; i++){
                    nodeArray[i] = (TourNode)nodes.get(i);
                }
                
                catalog.setRoutes(stopArray);
                catalog.setStops(nodeArray);
		    }else{
		    	catalog = null;
		    }
		    

		}
	}
	
	@Override
	public void startDocument(){
	    // Gives each parse a non-null catalog to fill, even if an earlier Tours close left the
	    // field null.
	    catalog = new TourListData();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs){
    
        if(localName.equals("Tours")){
		    // stid is optional; when present, it must be an integer or parseInt throws.
		    String strID = attrs.getValue("stid");
		    
		    if(strID != null){
                int numID = Integer.parseInt(strID);
                catalog.setIndex(numID);
		    }
		}else if(localName.equals("tourStop")){
            currentStop = new StopInfo();
            // For example, after a first stop with 3 nodes, the next stop gets position 3, the
            // index of its first node.
            currentStop.position = nodeCount;
            nodeOrder = 0;
            
            // Extract all values
            int count = attrs.getLength();
            // Attributes are matched by local name in any order. Unknown names are skipped, and
            // malformed numeric values throw NumberFormatException.
            for(int i = 0; i < count; i++){
            	
                String attrName = attrs.getLocalName(i);
                String attrValue = attrs.getValue(i);
	            if(attrName.equals("lat")){
	                currentStop.lat = Float.parseFloat(attrValue);
	            }else if(attrName.equals("lon")){
	                currentStop.lon = Float.parseFloat(attrValue);
	            }else if(attrName.equals("jpgURL")){
	                currentStop.jpgUrl = attrValue;
	            }else if(attrName.equals("titleInfo")){
	                currentStop.title = attrValue;
	            }else if(attrName.equals("tID")){
	                currentStop.tourId = Integer.parseInt(attrValue);
	            }else if(attrName.equals("ctID")){
	                currentStop.categoryId = Integer.parseInt(attrValue);
	            }else if(attrName.equals("tsID")){
	                currentStop.tourStopId = Integer.parseInt(attrValue);
	            }else if(attrName.equals("adID")){
	            	currentStop.adStopId = Integer.parseInt(attrValue);
	            	
	                // Any adID attribute marks the stop as an ad stop.
	                currentStop.isAdStop = true;
	            }else if(attrName.equals("go2URL")){
	            	currentStop.go2Url = attrValue;
		        }else if(attrName.equals("go2BizPage")) {
		        	currentStop.go2BizPage = Integer.parseInt(attrValue);
		        }else if(attrName.equals("cb")) {
		        	currentStop.callback = attrValue;
		        }else if(attrName.equals("campID")) {
		        	currentStop.campaignId = Integer.parseInt(attrValue);
	            }else if(attrName.equals("AdBlock")){
	            	currentStop.adBlock = Integer.parseInt(attrValue);
	            }else if(attrName.equals("AdOrder")){
	            	currentStop.adOrder = Integer.parseInt(attrValue);
	            }
            } // end for

        }else if(localName.equals("tourNode")){
            currentNode = new TourNode();
            currentNode.tourIndex = tourCount;
       }else if(localName.equals("adNode")){
            currentNode = new TourNode();
            currentNode.tourIndex = tourCount;

            // adID is required: when it is missing, parseInt receives null and throws
            // NumberFormatException.
            String strID = attrs.getValue("adID");
		    int numID = Integer.parseInt(strID);
       		currentNode.adId = numID;
            currentNode.isAd = true;
       }else if(localName.equals("adIntro")){
            currentNode = new TourNode();
            currentNode.tourIndex = tourCount;
       }else if(localName.equals("adExit")){
            currentNode = new TourNode();
            currentNode.tourIndex = tourCount;
        } else if (localName.equals("imageInfo")) {
            currentElement = "imageInfo";
            // imageInfo needs integer picwidth and picheight attributes. Its text is then appended
            // to the node's imageInfo.
            String strVal = attrs.getValue("picwidth");
            int numVal = Integer.parseInt(strVal);
            currentNode.imageWidth = numVal;
            strVal = attrs.getValue("picheight");
            numVal = Integer.parseInt(strVal);
            currentNode.imageHeight = numVal;
        } else if (localName.equals("MP3Info")) {
        	currentElement = "MP3Info";
        } else if (localName.equals("VideoInfo")) {
        	currentElement = "VideoInfo";
        } else if (localName.equals("duration")) {
        	currentElement = "duration";
        } 
    }
}
