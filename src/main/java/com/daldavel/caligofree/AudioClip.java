/*
 * Wraps one MediaPlayer for a music clip and keeps two flags beside it, because the player's own
 * state cannot be read back. paused lets resume and isPlaying tell a paused clip from a finished
 * one. stopped makes the next play or loop prepare the player again. Both play and loop go through
 * start, which sets looping and volume before each start.
 */
package com.daldavel.caligofree;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A music clip played from a raw resource. Volumes run from 0 to 1 and set both channels.
 */
public class AudioClip
{
	private final MediaPlayer player;
	private boolean paused = false;
	private boolean stopped = false;
	
	/**
	 * Throws when no player can be made for the resource.
	 */
	public AudioClip(Context context, int resId)
	{
		player = MediaPlayer.create(context, resId);
		if (player == null)
		{
			throw new IllegalArgumentException("no player for resource " + resId);
		}
	}
	
	public void play(float volume)
	{
		start(volume, false);
	}
	
	public void loop(float volume)
	{
		start(volume, true);
	}
	
	private void start(float volume, boolean looping)
	{
		// A stopped player must be prepared again before it can start.
		if (stopped)
		{
			try
			{
				player.prepare();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			// Cleared only after prepare succeeds, so a failed prepare is tried again on the next
			// start.
			stopped = false;
		}
		paused = false;
		player.setLooping(looping);
		setVolume(volume);
		player.start();
	}
	
	public void pause()
	{
		if (player.isPlaying())
		{
			player.pause();
			paused = true;
		}
	}
	
	/**
	 * Only a paused clip starts again.
	 */
	public void resume()
	{
		if (paused)
		{
			paused = false;
			player.start();
		}
	}
	
	/**
	 * A paused clip counts as playing; a finished or stopped one does not.
	 */
	public boolean isPlaying()
	{
		return paused || player.isPlaying();
	}
	
	public void stop()
	{
		player.stop();
		stopped = true;
		paused = false;
	}
	
	public void release()
	{
		player.release();
	}
	
	public void setVolume(float volume)
	{
		player.setVolume(volume, volume);
	}
}
