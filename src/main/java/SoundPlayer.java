/*
 * Wraps one media Player loaded from a bundled resource and tracks whether it is playing or
 * paused, so pause, resume and stop act only in the right state. Call load first. play and resume
 * do nothing unless the owner's world has sound enabled. release frees the player so load can run
 * again.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{
  Player player;
  boolean paused;
  boolean playing;
  GameCanvas owner;
  
  public SoundPlayer()
  {
    player = null;
  }
  
  /**
   * soundID 0 selects MIDI and any other value selects WAV. An I/O or media error is dropped and
   * player keeps its previous value, so it may be null and later calls then return early.
   */
  public final void load(String url, int soundID, GameCanvas canvas, boolean setLoop)
  {
    playing = false;
    paused  = false;
    owner   = canvas;
    String type = null;
    if (soundID == 0)
      type = "audio/midi";
    else
      type = "audio/X-wav";
    
    try
    {
      player = Manager.createPlayer(
                 getClass().getResourceAsStream(url), type);
      // A loop count of -1 makes the player repeat indefinitely.
      if (setLoop)
        player.setLoopCount(-1);
    }
    catch (IOException ie) {}
    catch (MediaException me) { }
  }
  
  public final void release()
  {
    if (player == null)
      return;
    
    playing = false;
    paused  = false;
    player.deallocate();
    player.close();
    player = null;
  }
  
  public final void resume()
  {
    if (player == null) return;
    if (!(owner.world.soundEnabled)) return;
    if (!paused) return;
    
    try
    {
      player.start();
    }
    catch (MediaException e) { }
    paused = false;
  }
  
  public final void play()
  {
    if (player == null) return;
    if (!(owner.world.soundEnabled)) return;
    
    try
    {
      player.start();
    }
    catch (MediaException e) 
    {
      // One more try after a stop; a second failure leaves the sound off.
      stop();
      try
      {
        player.start();
      }
      catch (MediaException again)
      {
        return;
      }
    }

    paused  = false;
    playing = true;
  }
  
  public final void pause()
  {
    if (player == null)
      return;
    // playing stays true while paused, so stop still acts on a paused sound.
    if (!playing) return;
    
    try
    {
      player.stop();
    }
    catch (MediaException e) { }

    paused  = true;
  }
  
  public final void stop()
  {
    if (player == null) return;
    if (!playing) return;
    try
    {
      player.stop();
      player.deallocate();
      player.setMediaTime(0L);
    }
    catch (MediaException e) { }

    paused  = false;
    playing = false;
  }
}
