/*
 * Plays a guided tour as a landscape activity that steps through a list of stops, each being an
 * audio track with a still image or a streamed video, grouped into sections. The stop and section
 * arrays come from an XML feed fetched with the ids passed in the launching intent; setUpViews
 * then binds the controls and starts playback from the first stop. Navigation methods all funnel
 * through stopPlayback and loadStop, which keep stopIndex, sectionIndex and mediaType in step.
 * Play state, clicks and errors are reported to the server as XML built by buildStreamInfoXml.
 * Audio focus is requested and abandoned through reflection, and UI timers run on several Handlers
 * that onDestroy clears.
 */
package com.ixsano.geogadtours;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class IxsanoMediaPlayer extends Activity {
	/**
	 * Media kind of the stop loaded last: -1 before any load, 1 when it played through
	 * audioPlayer, 2 when it played through videoView. Pause, stop and play-time code checks this
	 * value before touching either player.
	 */
	int mediaType = -1;
	
	boolean isTablet = false;
	String[] qualityOptions = null;
	/**
	 * pendingQuality is reset to -1 each time the quality dialog is built; qualityIndex holds the
	 * option that dialog checks first, found by matching the stored resolution against
	 * qualityOptions.
	 */
	int pendingQuality = -1;
	int qualityIndex = -1;
	/**
	 * Set by reloadStop to the current play position in milliseconds when a stop is reloaded while
	 * playing; otherwise it keeps its previous value.
	 */
	int resumePosition = -1;
	int tourId = -1;
	int customTourId = -1;
	int tourStopId = -1;
	private boolean boughtTour = false;
	private int adId = -1;
	private String clientId = null;
	private String sessionId = null;
	private String phoneId = null;
	private String userId = null;
	private String infoJson = null;
	private int adCount = -1;
	/**
	 * Upper bound sent with the ad counter; fetchTourInfo wraps a stored counter above this value
	 * back to 0.
	 */
	private int maxAdCount = 5;
	private String mediaDirName = "media";
	private String mediaDirPath = null;
	private BackgroundTask messageTask;
	private BackgroundTask adImageTask;
	
	ImageView stillImage;
	LinearLayout waitImagePanel;
	VideoView videoView;
	RelativeLayout hideContainer;
	MediaPlayer audioPlayer;
	File mediaDir = null;
	AppHelper prefs = new AppHelper();
	private NetworkCheckThread keepAliveThread = null;
	long startTime = 0;
	
    Button doneButton = null;
    ImageButton moreInfoButton = null;
    ImageButton shareButton = null;
    ImageButton nextButton = null;
    ImageButton ffwdButton = null;
    ImageButton playButton = null;
    ImageButton pauseButton = null;
    ImageButton rewButton = null;
    ImageButton prevButton = null;
    ImageButton zoomButton = null;
    ImageButton zoomGalleryButton = null;
    /**
     * galleryMode and screenMode change together in openGallery and closeGallery; screenMode is
     * sent as the Screen element of every stream report.
     */
    boolean galleryMode = false;
    final String screenNormal = "Normal";
    final String screenGallery = "Gallery";
    ViewAnimator mediaAnimator = null;
    LinearLayout controlPanel = null;
    LinearLayout seekPanel = null;
    RelativeLayout switchGalleryLayout = null;
    FrameLayout imageContainer = null;
    RelativeLayout pauseBlock = null;
    TextView fileCountText = null;
    TextView mediaTitleText = null;
    TextView timeText = null;
    TextView timeCurrentText = null;
    Gallery vertGallery = null;
    MpGalleryAdapter galleryAdapter = null;
    ArrayAdapter listAdapter = null;
    /**
     * Holds one GalleryItem per tour section, in section order, so a gallery position equals a
     * section index.
     */
    ArrayList galleryItems = null;
    SeekBar progressBar = null;
	Handler progressHandler = new Handler();
	private boolean autoAdvance = false;
	TourListData tourInfo = null;
	TourNode[] tourStops = null;
	private StopInfo[] tourSections = null;
	/**
	 * stopIndex indexes tourStops and sectionIndex indexes tourSections; loadStop derives
	 * sectionIndex from the stop's tourIndex so the two stay consistent.
	 */
	int stopIndex = 0;
	private int sectionIndex = 0;
	/**
	 * Length of the current stop in milliseconds, taken from the player or, for trimmed preview
	 * stops, from durationSeconds.
	 */
	int durationMs = 0;
	/**
	 * Stop indexes whose ad layout has already been applied; each index is added once, so the
	 * ad-only button layout is shown just the first time a stop is displayed.
	 */
	ArrayList shownAdIds = new ArrayList();
	boolean tourFinished = false;
	private String screenMode = screenNormal;
	private int mobileStreamId = -1;
	private String tourType = null;
	Thread tourInfoThread = null;
	Thread mediaLoadThread = null;
	AudioManager audioManager = null;
	private Object focusListener = null;
	
	/**
	 * Picks the image for the current stop: unless the stored resolution is "low", every ".jpg" in
	 * the URL becomes "hq1.jpg", so "tour/abc.jpg" turns into "tour/abchq1.jpg". A null image URL
	 * is returned as null.
	 */
	private String currentImageUrl() {
		String rawUrl = tourStops[stopIndex].imageInfo;
		
		if (rawUrl != null && !(prefs.getVideoRes(this).equalsIgnoreCase("low"))) {
			rawUrl = rawUrl.replace(".jpg", "hq1.jpg");
		}
		return rawUrl;
	}
	
	/**
	 * Shows the cached still image only for audio stops, and only if the file is already in the
	 * private media directory; nothing here downloads it.
	 */
	final void loadStillImage(){
		boolean isAudioTrack = tourStops[stopIndex].audioUrl != null;
		
		if (isAudioTrack) {
			String imageUrl = currentImageUrl();
			ImageView image = stillImage;
			
			if (imageUrl != null) {
				AppHelper prefs = new AppHelper();
				String imageName = prefs.extractImageName(imageUrl);
				boolean imageExists = prefs.containsFileInDir(this.getApplicationContext(), mediaDirName, imageName);
				
				if (imageExists) {
					try {
						Bitmap bm = null;
						File imgFile = new  File(mediaDir, imageName);
						
						// Files of 10 bytes or less are not decoded; if decoding fails the
						// ImageView keeps whatever bitmap it showed before.
						if(imgFile.exists() && imgFile.length() > 10) {
							bm = BitmapFactory.decodeFile(mediaDirPath + "/" + imageName);
						}
						if (bm != null) {
							image.setImageBitmap(bm);
						}
						image.requestLayout();
					}
					catch (Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Creates a fresh MediaPlayer, resets both indexes to the start, and shares the completion and
	 * prepared listeners between the audio player and the VideoView, so those callbacks must work
	 * for either media kind. Any exception is logged rather than thrown, and the tour then has no
	 * playback.
	 */
	private void setUpMediaPlayer() {
        try {
        	audioPlayer = new MediaPlayer();
        	stopIndex = 0;
        	sectionIndex = 0;
	        audioPlayer.setOnBufferingUpdateListener(bufferingListener);
        	audioPlayer.setOnCompletionListener(completionListener);
        	audioPlayer.setOnPreparedListener(preparedListener);
            audioPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
        	audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnErrorListener(errorListener);
            playFirstStop();
        }
        catch (Exception e) {
          	logMessage("Problem: Problem playing tour. Error is " + e.getMessage());
        }
	}
	
	/**
	 * Refreshes the whole control bar for the current stop. A stop marked not playable (a trimmed
	 * preview stop) takes its length from durationSeconds, so a 15-second stop shows "00:15" even
	 * when the underlying file is longer.
	 */
	final void updateStopDisplay() {
		boolean justShowing = false;
		
	  	if ("audio".equalsIgnoreCase(tourStops[stopIndex].mediaType)) {
	  		if (audioPlayer != null) {
	  			if (tourStops[stopIndex].playable) {
	  				durationMs = audioPlayer.getDuration();
	  			}
	  			else {
	  				durationMs = ((tourStops[stopIndex].durationSeconds) * 1000);
	  			}
	  		}
	  	}
	  	else {
	  		if (tourStops[stopIndex].playable) {
	  			durationMs = videoView.getDuration();
	  		}
	  		else {
	  			durationMs = ((tourStops[stopIndex].durationSeconds) * 1000);
	  		}
	  	}
	  	
		seekPanel.setVisibility(View.VISIBLE);
		timeText.setText(formatTime(durationMs));
		timeText.setVisibility(View.VISIBLE);
		mediaTitleText.setVisibility(View.VISIBLE);
		String tourTitle = tourSections[tourStops[stopIndex].tourIndex].title;
		
		if (tourTitle != null) {
	    	mediaTitleText.setText(tourTitle);
		}
    	else {
	    	mediaTitleText.setText("");
	    }
		
		// Built from the stop's order within its section and the section's nodeTotal, e.g. "Sec 2
		// of 5".
		String fileCountString = "Sec " + tourStops[stopIndex].order + " of " + tourSections[tourStops[stopIndex].tourIndex].nodeTotal;
		fileCountText.setVisibility(View.VISIBLE);
		fileCountText.setText(fileCountString);
		Iterator it = shownAdIds.iterator();
		boolean showedThisId = false;
		
		while (it.hasNext()) {
	    	int id = ((Integer)(it.next())).intValue();
	      	
	    	if (id == stopIndex) {
	    		showedThisId = true;
	    		break;
	    	}
		}
		
		String currentTitle = mediaTitleText.getText().toString();
		
		// A stop counts as an ad if it is flagged isAd or the section title reads "Advertisement".
		// On the first display of such a stop, seeking and the more-info settings icon are swapped
		// for the ad layout; later displays of the same stop fall through to the normal layout.
		if (!showedThisId && (tourStops[stopIndex].isAd || (currentTitle != null && currentTitle.equals("Advertisement")))) { //show ad here
	    	shownAdIds.add(Integer.valueOf(stopIndex));
	    	moreInfoButton.setImageResource(R.drawable.info_small);
	    	moreInfoButton.setContentDescription(getString(R.string.menu_item_moreinfo_label));
	    	ffwdButton.setVisibility(View.GONE);
	      	rewButton.setVisibility(View.GONE);
	      	if (customTourId > -1 || tourId > -1) {
	      		prevButton.setVisibility(View.GONE);
	      		nextButton.setVisibility(View.GONE);
	      		zoomButton.setVisibility(View.GONE);
	      	}
		}
		else { //not ad section, show other buttons
	      	if (customTourId > -1 || tourId > -1) {
	      		prevButton.setVisibility(View.VISIBLE);
	      		nextButton.setVisibility(View.VISIBLE);
	      		zoomButton.setVisibility(View.VISIBLE);
	      	}
	      	else {
	      		prevButton.setVisibility(View.GONE);
	      		nextButton.setVisibility(View.GONE);
	      	}
	      	rewButton.setVisibility(View.VISIBLE);
	      	ffwdButton.setVisibility(View.VISIBLE);
	      	moreInfoButton.setImageResource(R.drawable.settings_video);
	      	moreInfoButton.setContentDescription(getString(R.string.menu_item_videoquality_label));
		}
			
	  	if ("audio".equalsIgnoreCase(tourStops[stopIndex].mediaType)) {
	  		if (audioPlayer != null) {
	  			if (audioPlayer.isPlaying()) {
	  				showPauseBlock();
	  			}
	  			else {
	  				showPlayControls();
	  				justShowing = true;
	  			}
	  		}
	  	}
	  	else {
	  		if (videoView != null) {
	  			if (videoView.isPlaying()) {
	  				showPauseBlock();
	  			}
	  			else {
	  				showPlayControls();
	  				justShowing = true;
	  			}
	  		}
	  	}
	  	  	
	  	// The progress thread is started only when a player is already playing; a paused or idle
	  	// player just gets the play button.
	  	if (!justShowing) {
	  		Thread progressThread = new MediaPlayerProgressThread(this);
	  		
	  		progressThread.start();
	  	}
	    
	    controlPanel.getParent().requestLayout();
	    seekPanel.getParent().requestLayout();
	}
	
	private void showPlayControls() {
		pauseBlock.setVisibility(View.VISIBLE);
    	playButton.setVisibility(View.VISIBLE);
	}
	
	final void showPauseBlock() {
		pauseBlock.setVisibility(View.VISIBLE);
    	playButton.setVisibility(View.GONE);
	}
	
	/**
	 * Hides navigation and the seek bar in every case. When the tour is finished the play button
	 * stays visible and the title names what ended: an ad, a single stop launched without a tour,
	 * or a whole tour; otherwise play and pause are hidden too, which stopPlayback relies on while
	 * the next stop loads.
	 */
	private void showTourFinished() {
		if(tourFinished) {
			showPlayControls();
			if (adId > 0) {
				mediaTitleText.setText(getString(R.string.finished_label));
			}
			else if (tourId < 0 && customTourId < 0 && tourStopId > 0 && adId < 0) {
				mediaTitleText.setText(getString(R.string.ts_finished_label));
			}
			else {
				mediaTitleText.setText(getString(R.string.tour_finished_label));
			}
		}
		else {
			playButton.setVisibility(View.GONE);
			pauseBlock.setVisibility(View.GONE);
		}
		prevButton.setVisibility(View.GONE);
		rewButton.setVisibility(View.GONE);
		ffwdButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		seekPanel.setVisibility(View.GONE);
		controlPanel.invalidate();
	}
	
    /**
     * Downloads the current stop's image into the private media directory unless a file of that
     * name is listed there already. The body is copied into memory first and only then written to
     * disk; on a copy failure the partial file is deleted.
     */
    final void cacheMediaFile(){
		boolean gotMedia = false;
		String imageUrl = currentImageUrl();

		if (imageUrl != null) {
			String mediaName = prefs.extractImageName(imageUrl);
		    String[] mediaFiles = mediaDir.list();
		    
		    if(mediaFiles != null) {
		    	for(String file : mediaFiles) {
		    		if (file.equals(mediaName)) {
		    			gotMedia = true;
		    			break;
		    		}
		    	}
		    }
		    if (!gotMedia) {
		    	InputStream source = null;
		    	BufferedInputStream buff = null;
		    	BufferedOutputStream bufDest = null;
		    	ByteArrayOutputStream store = null;
		    	HttpURLConnection conn = null;
		    	File mediaFile = null;
		    	FileOutputStream fos = null;
		    	
				// Locking on the activity means only one download runs at a time even if several
				// threads call this method.
				synchronized (this) {
					try {
						URL url = new URL(imageUrl);
						conn = (HttpURLConnection) url.openConnection();
						// Connect and read timeouts are five seconds each; a timeout or other
						// failure here is swallowed and leaves no file.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						source = conn.getInputStream();
						mediaFile = new File(mediaDir, mediaName);
						fos = new FileOutputStream(mediaFile);
						buff = new BufferedInputStream(source, 1024);
						
						try {
							store = new ByteArrayOutputStream();					
							bufDest = new BufferedOutputStream(store, 1024);
							copyStream(buff, bufDest);
							bufDest.flush();
							byte[] imageBytes = store.toByteArray();
							
							fos.write(imageBytes);
						}
						catch (Exception e) {
							mediaFile.delete();
						}
						finally {
							try {
								fos.close();
								source.close();
								closeQuietly(buff);
								closeQuietly(bufDest);
								conn.disconnect();
								fos = null;
								source = null;
								buff = null;
								bufDest = null;
								store = null;
								conn = null;
							}
							catch(Exception e) {}
							// A downloaded file under 600 bytes is discarded, so a short error
							// body from the server is not kept as an image.
							if (mediaFile.exists() && mediaFile.length() < 600) {
								mediaFile.delete();
							}
						}
					}
					catch (Exception e) {}
				}
		    }
		}
	}
	
	/**
	 * Builds the StreamInfo XML report for the server. Returns null when replyCmd is null or the
	 * serializer throws; each id element is written only when its value is set. When sessionId is
	 * known it replaces phid and uid, which are sent only as a fallback.
	 */
	String buildStreamInfoXml(String replyCmd) {
		String xmlString = null;
		
		if(replyCmd != null) {
			XmlSerializer serializer = Xml.newSerializer();
			 StringWriter writer = new StringWriter();
			 try {
				 serializer.setOutput(writer);
				 serializer.startDocument("UTF-8", true);
				 serializer.startTag(null, "StreamInfo");
				 
				 if (mobileStreamId > -1) {
					 serializer.startTag(null, "stid");
					 serializer.text(mobileStreamId + "");
					 serializer.endTag(null, "stid");
				 }
				 if (clientId != null) {
					 serializer.startTag(null, "cid");
					 serializer.text(clientId);
					 serializer.endTag(null, "cid");
				 }
				 if (sessionId != null) {
					 serializer.startTag(null, "sid");
					 serializer.text(sessionId);
					 serializer.endTag(null, "sid");
				 }
				 else {
					 if (phoneId != null) {
						 serializer.startTag(null, "phid");
						 serializer.text(phoneId);
						 serializer.endTag(null, "phid");
					 }
					 if (userId != null) {
						 serializer.startTag(null, "uid");
						 serializer.text(userId);
						 serializer.endTag(null, "uid");
					 }
				 }
				 if (tourType != null) {
					 serializer.startTag(null, "ttype");
					 serializer.text(tourType);
					 serializer.endTag(null, "ttype");
				 }
				 if (tourStopId > -1) {
					 serializer.startTag(null, "tsid");
					 serializer.text(tourStopId + "");
					 serializer.endTag(null, "tsid");
				 }
				 if (customTourId > -1) {
					 serializer.startTag(null, "ctid");
					 serializer.text(customTourId + "");
					 serializer.endTag(null, "ctid");
				 }
				 if (tourId > -1) {
					 serializer.startTag(null, "tid");
					 serializer.text(tourId + "");
					 serializer.endTag(null, "tid");
				 }
				 if (adId > -1) {
					 serializer.startTag(null, "adid");
					 serializer.text(adId + "");
					 serializer.endTag(null, "adid");
				 }
				 if (screenMode != null) {
					 serializer.startTag(null, "Screen");
					 serializer.text(screenMode);
					 serializer.endTag(null, "Screen");
				 }
				 if (replyCmd != null) {
					 serializer.startTag(null, "Command");
					 serializer.text(replyCmd);
					 serializer.endTag(null, "Command");
				 }
				 if (tourSections != null && tourSections.length >= sectionIndex) {
					 if (tourSections[sectionIndex].tourId > -1) {
						 serializer.startTag(null, "SectionTourID");
						 serializer.text(tourSections[sectionIndex].tourId + "");
						 serializer.endTag(null, "SectionTourID");
					 }
					 if (tourSections[sectionIndex].tourStopId > -1) {
						 serializer.startTag(null, "SectionTourStopID");
						 serializer.text(tourSections[sectionIndex].tourStopId + "");
						 serializer.endTag(null, "SectionTourStopID");
					 }
				 }
				 if (tourStops != null && tourStops.length >= stopIndex) {
					 if (tourStops[stopIndex].adId > -1) {
						 serializer.startTag(null, "SectionAdID");
						 serializer.text(tourStops[stopIndex].adId + "");
						 serializer.endTag(null, "SectionAdID");
					 }
					 if (tourStops[stopIndex].mediaType != null) {
						 serializer.startTag(null, "SectionFileFormat");
						 serializer.text(tourStops[stopIndex].mediaType);
						 serializer.endTag(null, "SectionFileFormat");
					 }
					 if (tourStops[stopIndex].label != null) {
						 serializer.startTag(null, "SectionFile");
						 serializer.text(tourStops[stopIndex].label);
						 serializer.endTag(null, "SectionFile");
					 }
					 if (tourStops[stopIndex].isAd) {
						 serializer.startTag(null, "SectionType");
						 serializer.text("Ad");
						 serializer.endTag(null, "SectionType");
					 }
					 else {
						 serializer.startTag(null, "SectionType");
						 serializer.text("Tour");
						 serializer.endTag(null, "SectionType");
					 }
				 }
				 
				 // PlayTime is the player position in milliseconds, while TotalTime is the stop
				 // length in seconds. Both appear only while the matching player is playing; a
				 // failure here is logged and the document is still closed.
				 try {
	  				 if (tourStops != null && tourStops.length > stopIndex) {
						 if ("audio".equalsIgnoreCase(tourStops[stopIndex].mediaType)) {
							 if (audioPlayer != null && audioPlayer.isPlaying() && mediaType == 1) {
								serializer.startTag(null, "PlayTime");
								serializer.text(audioPlayer.getCurrentPosition() + "");
								serializer.endTag(null, "PlayTime");
								
								if(stopIndex > -1 && tourStops != null && tourStops.length > stopIndex) {
									int stopDur = tourStops[stopIndex].durationSeconds;
									
									if(stopDur > 0) {
										serializer.startTag(null, "TotalTime");
										serializer.text(stopDur + "");
										serializer.endTag(null, "TotalTime");
									}
								}
							}
						}
						else if (videoView != null && videoView.isPlaying() && mediaType == 2) {
						 serializer.startTag(null, "PlayTime");
						 serializer.text(videoView.getCurrentPosition() + "");
						 serializer.endTag(null, "PlayTime");
							
						 if(stopIndex > -1 && tourStops != null && tourStops.length > stopIndex) {
							int stopDur = tourStops[stopIndex].durationSeconds;
							if(stopDur > 0) {
								serializer.startTag(null, "TotalTime");
								serializer.text(stopDur + "");
								serializer.endTag(null, "TotalTime");
							}
						 }
						}
	  				}
				}
				catch(Exception e) {
					Log.e("GMediaPlayer", "Caught exception while getting playtime in formMessage: Exception is " + e.getMessage());
				}

				 serializer.endTag(null, "StreamInfo");
				 serializer.endDocument();
			 }
			 catch (IllegalArgumentException e) {
				 return xmlString;
			 }
			 catch (IllegalStateException e) {
				 return xmlString;
			 }
			 catch (IOException e) {
				 return xmlString;
			 }
			 xmlString = writer.toString();
		}
		
		return xmlString;
	}
	
	/**
	 * Appends key/value pairs to a flat list, key then value, for buildQueryString. It also sets
	 * the tourType field as a side effect: "sample" by default, "rnad" for a bought tour, and for
	 * a custom tour "cnad" if bought or "samplect" if not, the custom-tour rule winning when both
	 * ids are set.
	 */
	private ArrayList appendTrackingParams(ArrayList params) {
		if (params == null) {
			params = null;
		}
		else {
			params.add("adid");
			params.add(adId + "");
			params.add("ctid");
			params.add(customTourId + "");
			params.add("tid");
			params.add(tourId + "");
			params.add("tsid");
			params.add(tourStopId + "");
			params.add("cid");
			params.add(clientId);
			
			tourType = "sample";	
			if (tourId > 0 && boughtTour) {
				tourType = "rnad";
			}
			if (customTourId > 0) {
				if (boughtTour) {
					tourType = "cnad";
				}
				else {
					tourType = "samplect";
				}
			}
			params.add("ttype");
			params.add(tourType);
		}	
	
		return params;
	}
	
	/**
	 * The argument is a section index, not a stop index: it looks up that section's starting stop
	 * through position and loads that stop.
	 */
	void playStop(int stopIndex) {
		if(!tourFinished) {
			logMessage("Play Tour Stop " + stopIndex);
			stopPlayback();
			loadStop(tourSections[stopIndex].position);
		}
	}
	
	/**
	 * Convenience launcher for callers without deal information; it passes a null info string.
	 */
	static void startTourStop(Activity parentContext, int newTourStopId, int newCustomTourId, int newTourId, int newAdId, boolean newBoughtTour) {
		startTourStopWithInfo(parentContext, newTourStopId, newCustomTourId, newTourId, newAdId, newBoughtTour, null); 
	}
	
	/**
	 * Packs the ids into intent extras under the same keys that restoreState reads back; a null
	 * info string leaves no share button in setUpViews.
	 */
	static void startTourStopWithInfo(Activity parentContext, int newTourStopId, 
			int newCustomTourId, int newTourId, int newAdId, boolean newBoughtTour, String infoString) {
		Intent newIntent = new Intent(parentContext, com.ixsano.geogadtours.IxsanoMediaPlayer.class);
		newIntent.putExtra("com.ixsano.tourstop.tsID", newTourStopId);
		newIntent.putExtra("com.ixsano.tourstop.ctID", newCustomTourId);
		newIntent.putExtra("com.ixsano.tourstop.tID", newTourId);
		newIntent.putExtra("com.ixsano.tourstop.adID", newAdId);
		newIntent.putExtra("com.ixsano.tourstop.boughtTour", newBoughtTour);
		newIntent.putExtra("com.ixsano.tourstop.infoIxsano", infoString);
		parentContext.startActivity(newIntent);
	}
	
	final void playFirstStop() {
		if(!tourFinished) {
			playStop(0);
		}
	}
	
	/**
	 * At the last stop this ends the tour instead of loading, so stopIndex never passes
	 * tourStops.length - 1 through this path.
	 */
	final void playNextStop(){
		if(!tourFinished) {
			if(stopIndex < (tourStops.length - 1)) {
				stopPlayback();
				loadStop(stopIndex + 1);
			}
			else {
				endTour();
			}
		}
	}
	
	/**
	 * Pins both indexes to the last stop and section so later reads of tourStops[stopIndex] stay
	 * in range. It then stops whichever player mediaType names and leaves the controls faded in
	 * with no auto-hide.
	 */
	private void endTour() {
		resetProgress();
		tourFinished = true;
		stopIndex = tourStops.length - 1;
		sectionIndex = tourSections.length - 1;
		showTourFinished();
		if (galleryAdapter != null) {
			galleryAdapter.clearSelection();
		}
		if (audioPlayer != null && mediaType == 1 && audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		if (videoView != null && mediaType == 2) {
			videoView.stopPlayback();
		}
		if (waitImagePanel != null) {
			waitImagePanel.setVisibility(View.GONE);
		}
		fadeInControls();
		logMessage("End of Tour");
	}
	
	/**
	 * Fills the bar and copies the total time into the current-time label so the finished stop
	 * reads as complete, e.g. "03:20 / 03:20".
	 */
	private void resetProgress() {
		timeCurrentText.setText(timeText.getText());
		progressHandler.removeCallbacks(progressRunnable);
		if(!progressBar.isIndeterminate()) {
			progressBar.setProgress(100);
			progressBar.setSecondaryProgress(100);
		}
		progressHandler.removeCallbacks(progressRunnable);
	}
	
	/**
	 * Jumps back to the start of the current stop. Audio is left paused at 0, while video is
	 * resumed from 0; the progress callback is posted again either way.
	 */
	private void restartStop() {
		progressHandler.removeCallbacks(progressRunnable);
	  	
	  	if (audioPlayer != null && audioPlayer.isPlaying() && mediaType == 1) {
	  		audioPlayer.pause();
	  		audioPlayer.seekTo(0);
	  	}
	  	if (videoView != null && videoView.isPlaying() && mediaType == 2) {
	  		videoView.pause();
	  		videoView.seekTo(0);
	  		videoView.start();
	  	}
	  	timeCurrentText.setText("00:00");
		progressBar.setProgress(0);
		progressHandler.post(progressRunnable);
	}
	
	/**
	 * Pauses whichever player is active and redraws the control bar in its paused state; used
	 * after leaving for another screen, such as a browser opened from an ad.
	 */
	final void refreshPlayback() {
		progressHandler.removeCallbacks(progressRunnable);
	  	
	  	if (audioPlayer != null && audioPlayer.isPlaying() && mediaType == 1) {
	  		audioPlayer.pause();
	  	}
	  	if (videoView != null && videoView.isPlaying() && mediaType == 2) {
	  		videoView.pause();
	  	}
	  	
	  	updateStopDisplay();
	  	
	  	progressHandler.removeCallbacks(progressRunnable);
	  	
	    showPlayControls();
	}
	
	/**
	 * Skipping is ignored during ad stops so ads cannot be passed over; the same guard appears in
	 * skipBack and the section methods.
	 */
	final void skipForward(){
		if(!tourFinished) {
			if (!tourStops[stopIndex].isAd) {
				playNextStop();
			}
		}
	}
	
	final void skipBack(){
		if(!tourFinished) {
			if (!tourStops[stopIndex].isAd) {
				// At the first stop there is nothing earlier to load, so the stop is restarted
				// instead.
				if(stopIndex < 1) {
					restartStop();
				}
				else {
					stopPlayback();
					loadStop(stopIndex - 1);
				}
			}
		}
	}
	
	/**
	 * Moves to the first stop of the next section, or ends the tour from the last section.
	 */
	final void nextSection() {
		if(!tourFinished) {
			if (!tourStops[stopIndex].isAd) {
				if(sectionIndex >= (tourSections.length - 1)) {
					endTour();
				}
				else {
					stopPlayback();
					loadStop(tourSections[sectionIndex + 1].position);
				}
			}
		}
	}
	
	final void previousSection(){
		if(!tourFinished) {
			if (!tourStops[stopIndex].isAd) {
				if(sectionIndex == 0) {
					playFirstStop();
				}
				else if(sectionIndex > 0) {
					stopPlayback();
					loadStop(tourSections[sectionIndex - 1].position);
				}
			}
		}
	}
	
	/**
	 * Reloads the current stop, for example after the video quality changes, remembering the play
	 * position only if the stop was playing.
	 */
	final void reloadStop() {
		if (tourStops[stopIndex].audioUrl != null) {
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				resumePosition = audioPlayer.getCurrentPosition();
			}
		}
		else {
			if (videoView != null && videoView.isPlaying()) {
				resumePosition = videoView.getCurrentPosition();
			}
		}
		stopPlayback();
		loadStop(stopIndex);
	}
	
	/**
	 * Clears all playback state before a new stop loads: resets the audio player, drops audio
	 * focus, stops both progress callbacks and hides image and video. The loading panel is shown
	 * unless the tour has ended, since no new stop will follow then.
	 */
	final void stopPlayback() {
		if (audioPlayer != null) {
			audioPlayer.reset();
		}
		abandonAudioFocus();
		timeCurrentText.setText("");
		timeText.setText("");
		progressHandler.removeCallbacks(progressRunnable);
		progressTickHandler.removeCallbacks(progressTickRunnable);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		stillImage.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		mediaTitleText.setText("");
		showTourFinished();
		if (!tourFinished) {
			waitImagePanel.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Any earlier prepare thread still running is interrupted before a new one starts, so only one
     * waits on the loading stop.
     */
    private void showLoading() {
		waitImagePanel.setVisibility(View.VISIBLE);
		if (mediaLoadThread != null && mediaLoadThread.isAlive()) {
			mediaLoadThread.interrupt();
		}
    	mediaLoadThread = new MediaPlayerPrepareThread(this);
    	mediaLoadThread.start();
		videoView.setVisibility(View.GONE);
    }
    
    /**
     * Finds the audio focus listener type among AudioManager's nested classes by name and
     * implements it with a dynamic proxy whose calls go to AudioFocusHandler. Each call builds a
     * new proxy and stores it in focusListener.
     */
    public void registerFocusListener() {
        if (audioManager == null) {
            Context con = getApplicationContext();
            audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        }

        // The focus listener interface is looked up by reflection and implemented through a proxy
        for (Class<?> classInstance : audioManager.getClass().getDeclaredClasses()) {
            if (classInstance.getSimpleName().equalsIgnoreCase("OnAudioFocusChangeListener")) {
                @SuppressWarnings("rawtypes")
                Class[] classes = { classInstance };
                focusListener = Proxy.newProxyInstance(classInstance.getClassLoader(), classes, new AudioFocusHandler(this));
            }
        }
    }
    
    /**
     * Rebuilds the listener and then calls every requestAudioFocus overload found; does nothing if
     * no listener type was found.
     */
    public void requestAudioFocus() {
        registerFocusListener();
        
        Object evt = focusListener;
        
        try {
        	if (evt != null) {
	            Method[] methods = audioManager.getClass().getDeclaredMethods();
	            
	            for (Method method : methods) {
	                if (method.getName().equalsIgnoreCase("requestAudioFocus")) {
	                    // Every method named requestAudioFocus is invoked with the listener,
	                    // STREAM_MUSIC and AUDIOFOCUS_GAIN. An overload that rejects these
	                    // arguments is skipped and the search goes on.
	                    try {
	                        method.invoke(audioManager, focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	                    }
	                    catch (Exception e) {
	                    }
	                }
	            }
	        }
        }
        catch (Exception e) {
        	
        }
    }
    
    /**
     * Does nothing until requestAudioFocus has built a listener; once focusListener is set,
     * audioManager is set as well, because registerFocusListener fills it first.
     */
    public void abandonAudioFocus() {
        Object evt = focusListener;
        
        try {
        	if (evt != null) {
	            Method[] methods = audioManager.getClass().getDeclaredMethods();
	            
	            for (Method method : methods) {
	                if (method.getName().equalsIgnoreCase("abandonAudioFocus")) {
	                    try {
	                        method.invoke(audioManager, focusListener);
	                    }
	                    catch (Exception e) {
	                    }
	                }
	            }
	        }
        }
        catch (Exception e) {
        	
        }
    }
    
    /**
     * The stream end is logged before the activity finishes.
     */
    @Override
    public void onBackPressed() {
		
		logMessage("Stream ended: Back button pushed");
		finish();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }

    /**
     * Orientation is locked to landscape, a network check thread is started and the app is flagged
     * as playing media before state is restored. If no tour, custom tour, stop or ad id above 0
     * can be restored, control goes to the error activity and no tour info is fetched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.mediaplayer);
        
        if (keepAliveThread != null) {
        	keepAliveThread.interrupt();
        }
        
        keepAliveThread = new NetworkCheckThread(this, true, "IxsanoMediaPlayer");
        keepAliveThread.start();
        
        AppHelper helper = new AppHelper();
        
        helper.setMediaPlaying(this.getApplicationContext(), true);
        
        boolean restored = this.restoreState(savedInstanceState);
        
        if (!restored) {
        	helper.goToActivity(this, "com.ixsano.geogadtours.Error");
        }
        else {
	        if (mediaDirName != null) {
	        	mediaDir = getDir(mediaDirName, MODE_PRIVATE);
	        	mediaDirPath = mediaDir.getAbsolutePath();
	        }
	        
	        sessionId = helper.getSessionId(this);
	        phoneId = helper.getPhoneId(this);
	        userId = helper.getDeviceId(this);
	        clientId = helper.getNickname(this);
	        
	        DisplayMetrics metrics = new DisplayMetrics();
	        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        // Raw pixel size decides the quality list: larger screens offer low, medium and high,
	        // others only low and high.
	        if (metrics.widthPixels > 630 && metrics.heightPixels > 430) {
	        	isTablet = true;
	        	qualityOptions = new String[3];
	        	qualityOptions[0] = getString(R.string.menu_item_videoquality_low);
	        	qualityOptions[1] = getString(R.string.menu_item_videoquality_medium);
	        	qualityOptions[2] = getString(R.string.menu_item_videoquality_high);
	        }
	        else {
	        	isTablet = false;
	        	qualityOptions = new String[2];
	        	qualityOptions[0] = getString(R.string.menu_item_videoquality_low);
	        	qualityOptions[1] = getString(R.string.menu_item_videoquality_high);
	        }
	
	        tourInfoThread = new MediaPlayerPostThread(this);
		    
		    tourInfoThread.start();
		    
		    // Keeps the screen on while the player is open.
		    this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	AlertDialog.Builder dialogBuilder;
    	
    	switch(id) {
    		case 1:
    		case 2:
    		case 3:
    			dialogBuilder = new AlertDialog.Builder(this);
    			dialogBuilder.setTitle(R.string.mediaplayer_error_label);
    			dialogBuilder.setPositiveButton(getString(R.string.location_dialog_positive), new ExitDialogListener(this));
    			dialog = dialogBuilder.create();
    			
    			break;
    		case 4:
    			int idx = 0;
    			String currentQuality = prefs.getVideoRes(this);
    			int qualityLength = qualityOptions.length;
    			
    			// On larger screens the stored resolution is matched against each option label; if
    			// none matches, qualityIndex keeps its previous value. On other screens anything
    			// but the low label maps to the second option, high.
    			if (isTablet) {
    				while (idx < qualityLength) {
	    				if (currentQuality.equalsIgnoreCase(qualityOptions[idx])) {
	    					qualityIndex = idx;
	    					break;
	    				}
	    				idx++;
    				}
    			}
    			else {
    				if (currentQuality.equalsIgnoreCase(getString(R.string.menu_item_videoquality_low))) {
    					qualityIndex = 0;
    				}
    				else {
    					qualityIndex = 1;
    				}
    			}
    			
    			pendingQuality = -1;
    			dialogBuilder = new AlertDialog.Builder(this);
    			dialogBuilder.setTitle(R.string.choose_video_quality_label);
    			dialogBuilder.setSingleChoiceItems(qualityOptions, qualityIndex, new MediaPlayerChoiceListener(this));
    			dialogBuilder.setPositiveButton(getString(R.string.location_dialog_positive), new MediaPlayerQualityListener(this));
    			dialogBuilder.setNegativeButton(getString(R.string.cancel_button_text), new CancelDialogListener(this));
    			dialog = dialogBuilder.create();
    			
    			break;
    		default:
    			dialog = super.onCreateDialog(id);
    	}
    	
    	return(dialog);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	abandonAudioFocus();
    	
    	logMessage("Stream ended: onDestroy");
		if (keepAliveThread != null && keepAliveThread.isAlive()) {
			keepAliveThread.interrupt();
		}
		
		if (tourInfoThread != null && tourInfoThread.isAlive()) {
			tourInfoThread.interrupt();
		}
		
		if (mediaLoadThread != null && mediaLoadThread.isAlive()) {
			mediaLoadThread.interrupt();
		}
		
		if (messageTask != null && messageTask.getStatus() != TaskStatus.RUNNING) {
			messageTask.cancel(true);
        }
		
		if (adImageTask != null && adImageTask.getStatus() != TaskStatus.RUNNING) {
			adImageTask.cancel(true);
        }
		
		if (progressTickHandler != null) {
			progressTickHandler.removeCallbacks(progressTickRunnable);
		}
		
		if (startHandler != null) {
			startHandler.removeCallbacks(pendingStartRunnable);
			
		}
		
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressRunnable);
		}
		
		if (controlsHandler != null) {
			controlsHandler.removeCallbacks(hideRunnable);
		}
		
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		
		if (galleryAdapter != null) {
			galleryAdapter.cancelLoad();
		}
		
		prefs.deleteDir(this, mediaDirName);
		
    	prefs.setMediaPlaying(this.getApplicationContext(), false);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        progressHandler.removeCallbacks(progressRunnable);
        
        if (audioPlayer != null && audioPlayer.isPlaying() && mediaType == 1) {
        	audioPlayer.pause();
        }
        if (videoView != null && videoView.isPlaying() && mediaType == 2) {
        	videoView.pause();
        }
        if (controlPanel != null) {
	        updateStopDisplay();
	        showPlayControls();
        }
        
        abandonAudioFocus();

    }
    
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
    		case 1:
    			dialog.setTitle(R.string.mediaplayer_error_label);
    			dialog.onContentChanged();
    			
    			break;
    		case 2:
    			dialog.setTitle(R.string.media_network_error_label);
    			dialog.onContentChanged();
    			
    			break;
    		case 3:
    			dialog.setTitle(R.string.problem_media_error_label);
    			dialog.onContentChanged();
    			
    			break;
    		default:
    	}
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.setCancelable(true);
	}

	@Override
    public void onResume() {
        super.onResume();
        
        requestAudioFocus();
        
    }
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    outState.putInt("com.ixsano.tourstop.state_tsid", tourStopId);
		outState.putInt("com.ixsano.tourstop.state_ctid", customTourId);
		outState.putInt("com.ixsano.tourstop.state_tid", tourId);
		outState.putInt("com.ixsano.tourstop.state_adid", adId);
		outState.putBoolean("com.ixsano.tourstop.state_boughtTour", boughtTour);
		outState.putString("com.ixsano.tourstop.state_infoIxsano", infoJson);
	}
	
	/**
	 * Prefers the saved bundle over the launching intent. Missing intent extras default to -1
	 * (false for boughtTour, null for the info string). The result is true only when at least one
	 * of the four ids is above 0.
	 */
	private boolean restoreState(Bundle savedState) {
		boolean restored = false;
		
		if (savedState != null) {
			tourStopId = savedState.getInt("com.ixsano.tourstop.state_tsid");
			customTourId = savedState.getInt("com.ixsano.tourstop.state_ctid");
			tourId = savedState.getInt("com.ixsano.tourstop.state_tid");
			boughtTour = savedState.getBoolean("com.ixsano.tourstop.state_boughtTour");
			adId = savedState.getInt("com.ixsano.tourstop.state_adid");
			infoJson = savedState.getString("com.ixsano.tourstop.state_infoIxsano");
		}
		else {
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				tourStopId = extras.containsKey("com.ixsano.tourstop.tsID") ? extras.getInt("com.ixsano.tourstop.tsID") : -1;
				customTourId = extras.containsKey("com.ixsano.tourstop.ctID") ? extras.getInt("com.ixsano.tourstop.ctID") : -1;
				tourId = extras.containsKey("com.ixsano.tourstop.tID") ? extras.getInt("com.ixsano.tourstop.tID") : -1;
				boughtTour = extras.containsKey("com.ixsano.tourstop.boughtTour") ? extras.getBoolean("com.ixsano.tourstop.boughtTour") : false;
				adId = extras.containsKey("com.ixsano.tourstop.adID") ? extras.getInt("com.ixsano.tourstop.adID") : -1;
				infoJson = extras.containsKey("com.ixsano.tourstop.infoIxsano") ? extras.getString("com.ixsano.tourstop.infoIxsano") : null;
			}
		}
		
		if (tourStopId > 0 || customTourId > 0 || tourId > 0 || adId > 0) {
			restored = true;
		}
		
		return restored;
	}
	
	/**
	 * Central stop loader used by every navigation path: an index past the end ends the tour,
	 * otherwise it resets the audio player, sets both indexes and starts async loading. Audio
	 * stops prepare through audioPlayer; other stops stream video at the stored resolution.
	 */
	void loadStop(int stopId) {
		if (!tourFinished) {
			if (stopId >= tourStops.length) {
				endTour();
			}
			else {
				if (audioPlayer != null) {
					audioPlayer.reset();
				}
				stopIndex = stopId;
				sectionIndex = tourStops[stopIndex].tourIndex;
				
				try {
					if (tourStops[stopIndex].audioUrl != null) {
						mediaType = 1;
						audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				    	audioPlayer.setDataSource(this, Uri.parse(tourStops[stopIndex].audioUrl));
						audioPlayer.prepareAsync();
						showLoading();
					}
					else {
						mediaType = 2;
						stillImage.setVisibility(View.GONE);
				    	videoView.setVisibility(View.VISIBLE);
				    	waitImagePanel.setVisibility(View.VISIBLE);
				    	 
				    	// "low" plays videoUrl as given; "medium" swaps the first "/Mobile/" path
				    	// segment for "/MP4/", and anything else for "/HQ1/".
				    	if (prefs.getVideoRes(this).equalsIgnoreCase("low")) {
				    		videoView.setVideoURI(Uri.parse(tourStops[stopIndex].videoUrl));
				    	}
				    	else if (prefs.getVideoRes(this).equalsIgnoreCase("medium")) { //MP4
				    		videoView.setVideoURI(Uri.parse(tourStops[stopIndex].videoUrl.replaceFirst("/Mobile/", "/MP4/")));
				    	}
				    	else {	    	
				    		videoView.setVideoURI(Uri.parse(tourStops[stopIndex].videoUrl.replaceFirst("/Mobile/", "/HQ1/")));
				    	}	    	  
					}
					
					requestAudioFocus();
				    // galleryAdapter and vertGallery exist only for tours and custom tours, as
				    // created in setUpViews, so the gallery is touched only then; the list is
				    // scrolled only while the full gallery is closed.
				    if (tourId > 0 || customTourId > 0) {
				    	galleryAdapter.select(sectionIndex);
				    	if (!galleryMode) {
				    	    vertGallery.setSelection(sectionIndex);
				    	}
				    }
				    if (tourSections[sectionIndex] != null && tourSections[sectionIndex].tourStopId > 0) {
				    	fetchAdImage(tourSections[sectionIndex].tourStopId);
				    }
				    logMessage("Loaded media for file " + stopIndex);
				}
				catch (IllegalArgumentException e) {
					logMessage("Problem: IllegalArgumentException in loadMedia while loading media = " + stopId + " in MobileStreamID = " + mobileStreamId + ". Error is " + e.getMessage());
				}
				catch (IllegalStateException e) {
					logMessage("Problem: Illegal state exception in loadMedia while loading media = " + stopId + " in MobileStreamID = " + mobileStreamId + ". Error is " + e.getMessage());
				} catch (IOException e) {
					logMessage("Problem: Illegal state exception in loadMedia while loading media = " + stopId + " in MobileStreamID = " + mobileStreamId + ". Error is " + e.getMessage());
				}
				catch (Exception e) {
					Message msg = new Message();
					msg.arg1 = 2;
					messageHandler.sendMessage(msg);
					logMessage("Problem: Illegal state exception in loadMedia while loading media = " + stopId + " in MobileStreamID = " + mobileStreamId + ". Error is " + e.getMessage());
				}
			}
		}
	}
	
	@SuppressWarnings("resource")
	private void closeQuietly(Closeable closeable) {
	    try {
	    	if (closeable != null) {
	    		closeable.close();
	    	}
	    } catch (IOException ioe) {}
	}
	
    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
    	byte[] buffer = new byte[1024];
    	int bytesRead;
    	
    	while ((bytesRead = input.read(buffer)) != -1)
   	    output.write(buffer, 0, bytesRead);
    }
	
	/**
	 * Sends an error report through AppHelper; a null message is ignored.
	 */
	void logProblem(String errorMsg) {
		if (errorMsg != null) {
			String message = "Problem in Android.IxsanoMediaPlayer: Error is " + errorMsg;
		    prefs.reportError(this, message);			
		}
	}
	
	/**
	 * Formats milliseconds as MM:SS with zero padding and no hours field. For example, 125000 ms
	 * gives 125 s, 2 minutes and 5 seconds, so "02:05"; 3725000 ms gives "62:05".
	 */
	String formatTime(int rawMs) {
		String timeString = "";
		int rawSec = rawMs / 1000;
		int minutes = (int)(Math.floor((int)(rawSec/60)));
		int seconds = (int)(Math.floor((rawSec-(minutes*60))));
		
		if (minutes < 10) {
			timeString = timeString + "0" + minutes + ":";
		}
		else {
			timeString = timeString + minutes + ":";
		}		
		if (seconds < 10) {
			timeString = timeString + "0" + seconds;
		}
		else {
			timeString = timeString + seconds;
		}
		
		return timeString;
	}
	
	/**
	 * Each call starts a new MessageSendTask and overwrites messageTask, so onDestroy can only
	 * reach the latest one.
	 */
	void logMessage(String message) {
		if (message != null) {
			messageTask = new MessageSendTask(this).execute(message);
        }
    }
	
	/**
	 * Acts on the current section in priority order: an external URL opens a browser, then a
	 * business page, then a tour stop, custom tour or tour screen. Only the first two count as ad
	 * clicks and are reported. Playback is paused and redrawn afterwards, and a successful browser
	 * launch does this twice.
	 */
	final void onMoreInfoClick(){
		int adBlock = -1;
		int adOrder = -1;
		String adPage = null;
		String go2Url = null;
		int go2BizPage = -1;
		int iTourId = -1;
		int iCustomTourId = -1;
		int iTourStopId = -1;
		String callback = null;
		int campaignId = -1;
		int adStopId = -1;
		
		if (tourSections != null) {
			adStopId = tourSections[sectionIndex].adStopId;
			logMessage("Clicked on More Info for AdID=" + adStopId);
			go2Url = tourSections[sectionIndex].go2Url;
			go2BizPage = tourSections[sectionIndex].go2BizPage;
			iTourStopId = tourSections[sectionIndex].tourStopId;
			iCustomTourId = tourSections[sectionIndex].categoryId;
			iTourId = tourSections[sectionIndex].tourId;
			adPage = "IxsanoMediaPlayer";
	
			if (go2Url != null) {
				adPage = adPage + ":URL";
				adBlock = tourSections[sectionIndex].adBlock;
				adOrder = tourSections[sectionIndex].adOrder;
				campaignId = tourSections[sectionIndex].campaignId;
				callback = tourSections[sectionIndex].callback;
				prefs.reportAdClick(this, adPage, adBlock, adOrder, 10, -1, -1, adStopId, campaignId, callback) ;
				
				Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(go2Url));
		    	
		    	launchBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	
		    	try {
		    		startActivity(launchBrowserIntent);
					refreshPlayback();
		    	}
		    	catch (Exception e) {
		    		logMessage("Exception in IxsanoMediaPlayer.MoreInfo_Button.OnClick: Could not open browser on ad click to  " + go2Url + ". Exception is " + e.getMessage());
		    		logProblem("Exception in IxsanoMediaPlayer.MoreInfo_Button.OnClick: Could not open browser on ad click to  " + go2Url + ". Exception is " + e.getMessage());
		    	}
			}
			else if (go2BizPage > -1) {
				adPage = adPage + ":BizPage";
				adBlock = tourSections[sectionIndex].adBlock;
				adOrder = tourSections[sectionIndex].adOrder;
				campaignId = tourSections[sectionIndex].campaignId;
				callback = tourSections[sectionIndex].callback;
				prefs.reportAdClick(this, adPage, adBlock, adOrder, 10, -1, -1, adStopId, campaignId, callback) ;
				
				BizPage.startBizPage(this, go2BizPage, adStopId, campaignId, callback);
			}
			else if (iTourStopId > -1) {
				TourStop.launch(this, iTourStopId, -1, -1, null, false, false, null, null);
			}
			else if (iCustomTourId > -1) {
				CustomTour.launch(this, -1, iCustomTourId, -1, null, false, null, null);
			}
			else if (iTourId > -1) {
				Tour.launch(this, -1, -1, iTourId, null, false, null, null);
			}
			
			refreshPlayback();
		}
	}
	
	/**
	 * Starts a WidgetRefreshTask for the stop id; negative ids are ignored.
	 */
	private void fetchAdImage(int tourStopId) {
		if (tourStopId >= 0) {
			adImageTask = new WidgetRefreshTask(this).execute(tourStopId);
        }
	}
	
	/**
	 * Fetches and parses the tour feed and fills tourStops and tourSections. A missing or unusable
	 * result posts arg1 = 3 through messageHandler unless the info thread was interrupted; a
	 * result with no stops posts arg1 = 2. Returns true only when stops were loaded.
	 */
	final boolean loadTourInfo() {
		boolean isLoaded = false;
		
		tourInfo = this.fetchTourInfo();
		
		if (tourInfo == null || tourInfo.equals("<Tours>Error Message</Tours>") || tourInfo.equals("<Tours>No Content</Tours>")) {
			if (!tourInfoThread.isInterrupted()) {
				Message msg = new Message();
				msg.arg1 = 3;
				messageHandler.sendMessage(msg);
				logMessage("Problem: Problem loading tour info from server");
			}
		}
		else {
			tourStops = tourInfo.getStops();
			tourSections = tourInfo.getRoutes();
			
			if (tourStops == null) {
				Message msg = new Message();
				msg.arg1 = 2;
				messageHandler.sendMessage(msg);
				logMessage("Problem: Problem loading tour info from server");
			}
			else {
				// A single stop that was not bought is trimmed to a preview before playback.
				if (tourStopId > 0 && !boughtTour) {
					trimToPreview();
				}
				// The feed's index becomes the stream id sent as stid in every report.
				mobileStreamId = tourInfo.getIndex();
				logMessage("Everthing OK from mMessageTask");
				isLoaded = true;
			}
		}
		
		return isLoaded;
	}
	
	Handler progressTickHandler = new Handler();
	final Handler startHandler = new Handler();
	final Runnable pendingStartRunnable = new MediaPlayerStopTask(this);
	
	// Cuts a sample tour down to roughly its first minute of non-ad content
	private void trimToPreview() {
		// Walks non-ad stops adding durations until the sum reaches 60 or lies within 10 of it.
		// For durations 20 and 32 the sum 52 is within 10 of 60, so lastNode is 1.
		int lastNode = -1;
		int secondTotal = 0;
		int i = 0;
		int tourLength = tourStops.length;
		
		while (i < tourLength) {
			if (!tourStops[i].isAd) {
				secondTotal += tourStops[i].durationSeconds;
			
				if (secondTotal >= 60 || Math.abs(secondTotal - 60) < 10) {
					lastNode = i;
					break;
				}
			}
			i++;
		}
		
		// The first section's title is prefixed with the preview label and its stop count set to
		// the kept stops.
		tourSections[0].title = this.getString(R.string.preview_title_text) + " " + tourSections[0].title;
		
		// If the non-ad stops never pass 50 seconds, every stop is kept.
		if (lastNode < 0) {
			lastNode = tourLength - 1;
		}
		if (lastNode > -1) {
			tourSections[0].nodeTotal = lastNode + 1;
		}
		
		TourNode[] newVector = new TourNode[lastNode + 1];
		// A 60-second budget is spent across the kept stops, ads included. For 20, 25 and 30
		// seconds: the budget falls to 40, then 15, and the third stop is capped at 15 seconds and
		// marked not playable, so updateStopDisplay shows 15 seconds instead of the player length.
		int remainingTime = 60;
		
		for(i = 0; i <= lastNode; i++) {
			newVector[i] = tourStops[i];
			
			if (tourStops[i].durationSeconds >= remainingTime){
				if (tourStops[i].durationSeconds != remainingTime) {
					tourStops[i].playable = false;
					tourStops[i].durationSeconds = remainingTime;
				}
			}
			else {
				remainingTime = remainingTime - tourStops[i].durationSeconds; 
			}
		}
		tourStops = newVector;
	}
	
    /**
     * Listener and runnable objects are created once per activity and shared by both players and
     * Handlers, so removeCallbacks can match them by identity.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingUpdateListener(this);
	
    MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
    
    MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
	
	final Runnable progressRunnable = new ProgressTickTask(this);
   
	int savedVolume = 0;
	float volume = 0.5f;
	
	/**
	 * Cancels any pending auto-hide so the controls are not hidden a second time.
	 */
	final void fadeOutControls() {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slow_fade_out);
		
		hideContainer.setVisibility(View.GONE);
		hideContainer.startAnimation(fadeOutAnimation);
		controlsHandler.removeCallbacks(hideRunnable);
	}
	
	private void fadeInControls() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		
		hideContainer.setVisibility(View.VISIBLE);
		hideContainer.startAnimation(fadeInAnimation);
		controlsHandler.removeCallbacks(hideRunnable);
	}
	
	/**
	 * After the tour ends, a tap only brings the controls back and never hides them. Otherwise a
	 * tap toggles them, and showing them schedules hideRunnable five seconds later.
	 */
	final void toggleControls() {
		if (tourFinished) {
			if (hideContainer.getVisibility() != View.VISIBLE) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				
				hideContainer.setVisibility(View.VISIBLE);
				hideContainer.startAnimation(fadeInAnimation);
			}
		}
		else {
			if (hideContainer.getVisibility() != View.VISIBLE) {
				Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				
				hideContainer.setVisibility(View.VISIBLE);
				hideContainer.startAnimation(fadeInAnimation);
		
				controlsHandler.removeCallbacks(hideRunnable);
				
				controlsHandler.postDelayed(hideRunnable, 5000);
			} else {
				controlsHandler.removeCallbacks(hideRunnable);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
				
				hideContainer.setVisibility(View.GONE);
				hideContainer.startAnimation(fadeOutAnimation);
			}
		}
	}
	
	Handler controlsHandler = new Handler();	
	final Runnable hideRunnable = new MediaPlayerUpdateTask(this);
	
	final Runnable progressTickRunnable = new MediaPlayerHideTask(this);
	
	/**
	 * Leaves the full gallery view; screenMode goes back to Normal for later reports.
	 */
	final void closeGallery() {
		if (switchGalleryLayout.isShown()) {
			imageContainer.setVisibility(View.VISIBLE);
			switchGalleryLayout.setVisibility(View.GONE);
			screenMode = screenNormal;
			galleryMode = false;
		}
	}
	
	/**
	 * The media area is made invisible rather than gone, so it keeps its space in the layout.
	 */
	final void openGallery() {
		if (imageContainer.isShown()) {
			switchGalleryLayout.setVisibility(View.VISIBLE);
			imageContainer.setVisibility(View.INVISIBLE);
			screenMode = screenGallery;
			galleryMode = true;
		}
	}
	
	/**
	 * Built while the activity is constructed, so its messages are handled on that thread's
	 * looper.
	 */
	Handler messageHandler = new MediaPlayerDialogHandler(this);
	
	/**
	 * Builds the request from common parameters, tracking ids and the stored resolution, mapping
	 * anything other than low or medium to "high". Parsing errors are logged and return null;
	 * other failures are not caught here.
	 */
	private TourListData fetchTourInfo() {
		TourListData tourInfo = null;
		
		try {
            ArrayList col = prefs.getCommonParams(this);
            
            col = appendTrackingParams(col);
            String videoRes = prefs.getVideoRes(this);
            
            if ("low".equalsIgnoreCase(videoRes)) {
            	col.add("res");
            	col.add("low");
            }
            else if ("medium".equalsIgnoreCase(videoRes)) {
            	col.add("res");
            	col.add("medium");
            }
            else {
            	col.add("res");
            	col.add("high");
            }
            
            // For single stops the stored ad counter is sent with its maximum; a counter above 5
            // is reset to 0 and saved.
            if (tourStopId > 0) {
            	adCount = prefs.getAdCount(this);
            	
            	if (adCount > maxAdCount) {
            		adCount = 0;
            	}
            	
            	prefs.setAdCount(this, adCount);
            	
            	if (adCount > -1) {
            		col.add("adc");
            		col.add(adCount + "");
            		col.add("maxadc");
            		col.add(maxAdCount + "");
            	}
            }
    		
			String paramString = prefs.buildQueryString(col);
			String baseUrl = new IxsanoConstants().string2FromJNI("getMobileStreamURL");
			
			if (paramString != null) {
				baseUrl = baseUrl + "?" + paramString;
			}
        
    	URL url = new URL(baseUrl);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // ToursXmlParser matches on localName, which only a namespace-aware parser fills in.
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        ToursXmlParser toursXmlHandler = new ToursXmlParser();
        xr.setContentHandler(toursXmlHandler);
        InputStream in = url.openStream();
        try {
        	xr.parse(new InputSource(in));
        }
        finally {
        	closeQuietly(in);
        }
        
        tourInfo = toursXmlHandler.getCatalog();
        }
        catch (ParserConfigurationException pce) {
    	  		logMessage("Problem: Problem parsing tour info from server. Error = " + pce.getMessage());
        }
        catch (SAXException se) {
        	 	logMessage("Problem: Problem with SAX parsing tour info from server. Error = " + se.getMessage());
        }
        catch (IOException ioe) {
    		logMessage("Problem: IOException loading tour info from server. Error = " + ioe.getMessage());
    	}
		
		return(tourInfo);
	}
	
	/**
	 * Binds every view and listener and then starts playback through setUpMediaPlayer, so views
	 * must be bound before the first stop loads. With a tour or custom tour id it also builds the
	 * section gallery, which reads tourSections and therefore needs the tour info loaded first.
	 */
	final void setUpViews() {
		if (customTourId > 0 || tourId > 0) {
			galleryItems = new ArrayList();
			int sectionVectorSize = tourSections.length;
			
			for(int i = 0; i < sectionVectorSize; i++) {
				StopInfo section = tourSections[i];
				String thisImageUrl = section.jpgUrl;
				
				// Sections for a stop or ad use a fixed square thumbnail in the same folder, e.g.
				// "img/17/abc.jpg" becomes "img/17/display240sq.jpg"; other images drop a "small"
				// suffix to get the full-size file.
				if ((section.tourStopId > 0 || section.adStopId > 0) && thisImageUrl != null) {
        			int lastSlash = thisImageUrl.lastIndexOf("/");
        			thisImageUrl = thisImageUrl.substring(0, lastSlash + 1) + "display240sq.jpg";
				}
				else {
					if(thisImageUrl != null && thisImageUrl.endsWith("small.jpg")) {
						thisImageUrl = thisImageUrl.replace("small.jpg",".jpg");
					}
				}
	        	
	        	String thisTitle = section.title;
	        	
	        	galleryItems.add(i, new GalleryItem(thisImageUrl, thisTitle, false, i));
			}
			
			imageContainer = (FrameLayout)findViewById(R.id.imagecontainer);
			imageContainer.setVisibility(View.VISIBLE);
			
			switchGalleryLayout = (RelativeLayout)findViewById(R.id.switchgallery);
			switchGalleryLayout.setVisibility(View.GONE);
			
        	vertGallery = (Gallery)findViewById(R.id.vertgallery);
        	listAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, galleryItems);
        	galleryAdapter = new MpGalleryAdapter(this, listAdapter);
			vertGallery.setAdapter(galleryAdapter);
			vertGallery.setOnItemClickListener(new GalleryItemClickListener(this));
			
			zoomButton = (ImageButton)findViewById(R.id.zoom); 
	        zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.gallerybutton));
	        zoomButton.setVisibility(View.VISIBLE);
	  
	        zoomButton.setOnClickListener(new ZoomToggleListener(this));
	        
   	        zoomGalleryButton = (ImageButton)findViewById(R.id.zoomgallery); 
   	        zoomGalleryButton.setImageDrawable(getResources().getDrawable(R.drawable.zoomout));
	        zoomGalleryButton.setVisibility(View.VISIBLE);
	  
   	        zoomGalleryButton.setOnClickListener(new ZoomGalleryListener(this));
			
    	}
		
		controlPanel = (LinearLayout)findViewById(R.id.control_panel);
		seekPanel = (LinearLayout)findViewById(R.id.seek_panel);
		videoView = (VideoView)findViewById(R.id.surface);
		videoView.setOnTouchListener(new TouchDebounceListener(this));
		
		
		stillImage = (ImageView)findViewById(R.id.image);
		stillImage.setOnClickListener(new ControlsClickListener(this));
		waitImagePanel = (LinearLayout)findViewById(R.id.wait_image);
		waitImagePanel.setOnClickListener(new ControlsTapListener(this));
		
		doneButton = (Button)findViewById(R.id.done_button); 
	  
		doneButton.setOnClickListener(new StreamEndListener(this));
        
        
        moreInfoButton = (ImageButton)findViewById(R.id.moreinfo_button); 
        moreInfoButton.setOnClickListener(new AdvertisementClickListener(this));
        
        // The share button appears only when the info string parses as JSON; parse errors leave it
        // hidden.
        if (infoJson != null) {
	        try {
	        	JSONObject jsonDeal = new JSONObject(infoJson);
	        	
	        	if (jsonDeal != null) {
			        shareButton = (ImageButton)findViewById(R.id.share); 
			        shareButton.setVisibility(View.VISIBLE);
			        shareButton.setOnClickListener(new DealClickListener(this, jsonDeal));		
	        	}
	        }
	        catch (Exception e) {
	        	
	        }
        }
        
        mediaTitleText = (TextView)findViewById(R.id.media_title);
        mediaTitleText.setText("Working...");
        fileCountText = (TextView)findViewById(R.id.file_count);
        
        
        prevButton = (ImageButton)findViewById(R.id.prev);
        prevButton.setOnClickListener(new PreviousSectionListener(this));
        
        rewButton = (ImageButton)findViewById(R.id.rew);
        rewButton.setOnClickListener(new PreviousStopListener(this));
        
        pauseBlock = (RelativeLayout)findViewById(R.id.pause_block);
        playButton = (ImageButton)findViewById(R.id.play);
        playButton.setVisibility(View.GONE);
        
        playButton.setOnClickListener(new PlayButtonListener(this));
        
        pauseButton = (ImageButton)findViewById(R.id.pause);
        
        pauseButton.setOnClickListener(new PauseButtonListener(this));
        
    	ffwdButton = (ImageButton)findViewById(R.id.ffwd);
    
    	ffwdButton.setOnClickListener(new NextSectionListener(this));
	  
        nextButton = (ImageButton)findViewById(R.id.next);
       
        nextButton.setOnClickListener(new NextStopListener(this));
      
        
		timeText = (TextView)findViewById(R.id.time);
		timeCurrentText = (TextView)findViewById(R.id.time_current);
    
        progressBar = (SeekBar)findViewById(R.id.mediacontroller_progress);
        // Progress is tracked as a percentage, matching the 100 that resetProgress sets.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    
		hideContainer = (RelativeLayout)findViewById(R.id.hidecontainer);
		hideContainer.bringToFront();
		
        setUpMediaPlayer();
	}
}
