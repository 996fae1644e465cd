/*
 * Lowers and restores the music stream volume as audio focus changes, with calls arriving through
 * reflective proxy invocation. invoke forwards onAudioFocusChange calls that carry an Integer to
 * handleFocusChange. Each loss code saves the current stream level in the player's savedVolume and
 * sets the stream to the player's volume fraction of it. Each gain code clears the lowered flag
 * and puts savedVolume back. The handler reads and writes the player's audioManager, volume and
 * savedVolume fields directly, so the player must set audioManager before focus changes arrive or
 * every branch does nothing.
 */
package com.ixsano.geogadtours;

import android.media.AudioManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class AudioFocusHandler implements InvocationHandler {
    
    /**
     * The player whose audioManager, volume and savedVolume fields this handler reads and writes.
     */
    final IxsanoMediaPlayer player;
    
    // True while the stream is lowered and the saved level in savedVolume is still the one to restore.
    private boolean lowered;
    
    // Constructor
    AudioFocusHandler(IxsanoMediaPlayer p) {

        this.player = p;
        
    }
    

    // Handle listener callback.
    public void handleFocusChange(int focusChange) {
        
        // The three loss codes share one lowering step, and the three gain codes share one restore
        // step, so the codes differ only in which branch matches.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            
            // Lower the volume
            if (player.audioManager != null && !lowered) {
                
                lowered = true;
                // savedVolume keeps the stream level from before it was lowered, so a later gain can
                // put it back. With volume 0.5 and a level of 10, the stream drops to 5.
                player.savedVolume = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The cast truncates toward zero: volume 0.3 on a level of 7 gives 2.1, set as 2.
                // Flags 0 asks for no volume UI or sound.
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (player.volume * player.savedVolume), 0);
                
            }
            
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            
            // Lower the volume
            if (player.audioManager != null && !lowered) {
                lowered = true;
                
                player.savedVolume = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (player.volume * player.savedVolume), 0);
                
            }
            
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            
            // Restore the volume
            lowered = false;
            // A savedVolume of 0 or less skips the restore, and savedVolume is not cleared here,
            // so a later gain sets the same level again.
            if (player.audioManager != null && player.savedVolume > 0) {
                
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, player.savedVolume, 0);
                
            }
            
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
            
            // Restore the volume
            lowered = false;
            if (player.audioManager != null && player.savedVolume > 0) {
                
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, player.savedVolume, 0);
                
            }
            
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            
            // Restore the volume
            lowered = false;
            if (player.audioManager != null && player.savedVolume > 0) {
                
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, player.savedVolume, 0);
                
            }
            
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            
            // Lower the volume
            if (player.audioManager != null && !lowered) {
                lowered = true;
                
                player.savedVolume = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (player.volume * player.savedVolume), 0);
                
            }
            
        }
        
    }

    
    // Proxy invocation
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        
        try {
            
            // args is null for calls with no parameters, and the instanceof check guards the
            // unboxing cast; every call returns null.
            if (args != null && method.getName().equals("onAudioFocusChange") && args[0] instanceof Integer) {
                
                handleFocusChange((Integer) args[0]);
                
            }
            
            return null;
            
        } catch (Exception e) {
            
            // invoke declares no checked exceptions, so any failure is rethrown unchecked with its
            // message.
            throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
            
        }
        
    }
    
}
