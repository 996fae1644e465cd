package com.ixsano.geogadtours;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Lazy singleton. Its instance is also the lock that serializes all reads and writes of the prefs
 * file.
 */
public class PrefsManager {

	private static PrefsManager instance = null;

	protected PrefsManager() { // singleton
	}

	public static synchronized PrefsManager getInstance() {
		if (instance == null) {
			instance = new PrefsManager();
		}
		return instance;
	}
	
	/**
	 * Return a File object for the IxsanoPrefsFile. If the 
	 * shared_prefs exists, and the Ixsano file exists,
	 * then the existing File is returned. If the dir
	 * doesn't exist it is created, and if the file doesn't
	 * exist it is created.
	 * 
	 * @param context
	 * @return null, if the shared_prefs dir and file cannot be created
	 */
	private File getPrefsFile(Context context) {
		
		File f0, f1 = null;
		boolean createdOrExists = false;
		
		if (context != null) {
		
			File appDataDir = context.getFilesDir();
			if (appDataDir != null) {
				
				// Kept as files/shared_prefs/IxsanoPrefsFile.xml under getFilesDir(), apart from
				// Android's own SharedPreferences storage.
				f0 = new File(appDataDir.getAbsolutePath() + "/shared_prefs");
				f1 = new File(f0, "IxsanoPrefsFile.xml");
				
				try {
					
					createdOrExists = f0.exists() && f0.isDirectory();
					
					if (!createdOrExists) {
						createdOrExists = f0.mkdirs();
					}
					
					// Rechecked after mkdirs, so a plain file at this path yields null rather than
					// an unusable File.
					if ((!createdOrExists) || (!(f0.exists() && f0.isDirectory()))) {
						f1 = null;
					}
					else {
						
						createdOrExists = f1.exists() && f1.isFile();
						
						if (!createdOrExists) {
							// A newly created file is empty, so the first loadPrefs finds no valid
							// XML and returns null.
							createdOrExists = f1.createNewFile();
						}
						
						if ((!createdOrExists) || (!(f1.exists() && f1.isFile()))) {
							f1 = null;
						}
					}
					
				} catch(Exception e) {
					f1 = null;
				}
			}
		}
		
		return f1;
	}

	/** Store a Properties object in, or load one from, the IxsanoPrefsFile 
	 * 
	 * @param context
	 * @param props the Properties to store; if null, the file is loaded instead
	 * @return the loaded Properties, if props is null and there was no exception; null otherwise;
	 */
	private Properties readOrWritePrefs(Context context, Properties props) {
		
		Properties p = null;
		File f = getPrefsFile(context);
		
		if (f != null) {
		
			FileInputStream fis = null;
			FileOutputStream fos = null;
			
			// Only the file I/O is locked. getPrefsFile runs outside the lock.
			synchronized(this) {
				
				if (props == null) {
					
					try {
					
						p = new Properties();
						fis = new FileInputStream(f);
						p.loadFromXML(fis);
						
					} catch (IOException e) {
						p = null;
						
					} catch(Exception ex) {
						// Any failure yields null, never a partly loaded Properties.
						p = null;
						
					}
					
					finally {
						try {
							 if (fis != null) {
								 fis.close();
							 }
						} catch (IOException e) {
						}
							
					}
					
				}
				else {
					
					try {
						
						// Opening truncates the file. Write errors are silently dropped.
						fos = new FileOutputStream(f);
						props.storeToXML(fos, null);
						
					} catch(Exception e) {
						// ignore all errors
						
					} finally {
						
						 try {
							if (fos != null) {
								fos.close();
							 }
						 } catch (IOException e) {
						 }
						
					}
				
				}
			}
		}
		return p;
	}

	/** Load an instance of the IxsanoPrefsFile into a new Properties object
	 * 
	 * @param context
	 * @return null if error was encountered
	 */
	public Properties loadPrefs(Context context) {
		return readOrWritePrefs(context, null);
	}

	/** Store the properties in a Properties object into the IxsanoPrefsFile
	 * 
	 * @param context
	 * @param props the Properties object to store 
	 */
	public void savePrefs(Context context, Properties props) {
		// readOrWritePrefs treats a null props as a load request, so null is ignored here.
		if (props == null) {
			// do nothing
		} else {
			readOrWritePrefs(context, props);
		}
	}

}
