/*
 * Keeps a registry of sounds behind integer handles: background tracks become AudioClip objects
 * keyed from 1000 upward, and effects are loaded into a SoundPool that hands out its own sound
 * ids. For every handle, map records the type, volumeMap the volume in percent and streamMap the
 * stream id while the sound is playing. Play, pause, resume, stop and volume calls dispatch on
 * that type. g_curBGM and g_curEFT follow the last played sound of each type, and FindCurSound
 * picks a new one after a stop. getInstance must run before SoundCreate, and setContext must run
 * before any track is created.
 */
package com.daldavel.caligofree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager 
{
	private static SoundManager soundManager;
	private static SoundPool soundPool;
	/**
	 * Handle to TYPE_STREAM or TYPE_NONSTREAM; a handle is valid only while it is a key here, and
	 * every public call checks this first.
	 */
	private static HashMap<Integer, Integer> map;
	private static HashMap<String, Integer> resMap;
	private static HashMap<Integer, Integer> volumeMap;
	/**
	 * Handle to stream id, present only from SoundPlay until SoundStop or SoundDestroy; for tracks
	 * the stream id is the handle itself.
	 */
	private static HashMap<Integer, Integer> streamMap;
	
	private static int g_curBGM = -1;
	private static int g_curEFT = -1;
	/**
	 * Default volumes in percent, copied into volumeMap when a sound is created.
	 */
	private static int g_volBGM = 100;
	private static int g_volEFT = 100;
	
	private static boolean isInit = false;
	
	private final static int TYPE_STREAM = 1;
	private final static int TYPE_NONSTREAM = 2;
	
	private static Context context;
	
	/**
	 * Track handles start at 1000 and grow by one per created clip, so a handle is never reused.
	 */
	private static int AUDIO_CLIP_INDEX = 1000;
	private static HashMap<Integer, AudioClip> clipMap;
	
	
	/**
	 * Fills resMap on the first call only, so the file-name lookup in SoundCreate depends on this
	 * having been called once.
	 */
	public static SoundManager getInstance() 
    {
    	if (!isInit)
    	{
    		Initialize();
    		isInit = true;
    	}
		return soundManager;
	}
	
	public void setContext(Context c)
	{
		context = c;
	}
	
	
	static
	{
		soundManager = new SoundManager();
		
		// At most two SoundPool streams play at the same time, on the music audio stream.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		
		map = new HashMap<Integer, Integer>();
		resMap = new HashMap<String, Integer>();
		volumeMap = new HashMap<Integer, Integer>();
		streamMap = new HashMap<Integer, Integer>();
		
		clipMap = new HashMap<Integer, AudioClip>();
	}
	
	private SoundManager() 
	{
		
	}	
	
	public static void Initialize()
	{
		// ogg
		resMap.put("cave.ogg", R.raw.cave);
		resMap.put("desert.ogg", R.raw.desert);
		resMap.put("ending.ogg", R.raw.ending);
		resMap.put("forest.ogg", R.raw.forest);
		resMap.put("map.ogg", R.raw.map);
		resMap.put("openning.ogg", R.raw.openning);
		resMap.put("title.ogg", R.raw.title);
		resMap.put("town.ogg", R.raw.town);		
	}
	
	public int SoundCreate(String fileName, boolean bStream)
	{
		int index = -1;
				
		if (bStream)
		{			
			try 
			{
				// Any exception while building the clip returns -1 and records nothing in the
				// maps.
				AudioClip clip = new AudioClip(context, resMap.get(fileName));
				
				index = AUDIO_CLIP_INDEX;
				AUDIO_CLIP_INDEX++;
				
				clipMap.put(index, clip);				
			} 
			catch (Exception e) 
			{
				return -1;
			}		
		}
		else
		{
			// For fileName "boom" this loads /data/data/<package>/lib/libboom.so; the handle is
			// the id that SoundPool.load returns.
			String path = "/data/data/" + WrapperActivity.packageName + "/lib/" + "lib" + fileName + ".so";
			
			index = soundPool.load(path, 1);
		}
		
		map.put(index, (!bStream) ? TYPE_NONSTREAM : TYPE_STREAM);
		// The volume is a snapshot of the group default at creation, so a later SetVolume must
		// update this entry itself.
		volumeMap.put(index, (bStream) ? g_volBGM : g_volEFT);
		
		return index;
	}
	
	public int SoundDestroy(int index)
	{
		if(!map.containsKey(index)) 
		{
			return -1;
		}

		int type = map.get(index);
		if(type == TYPE_STREAM)
		{			
			AudioClip clip = clipMap.get(index);
            clip.release();
            clipMap.put(index, null);
		}
		else
		{
			soundPool.unload(index);	
		}		
		
		// Removing the handle from streamMap as well keeps FindCurSound from picking a destroyed
		// sound.
		volumeMap.remove(index);		
		
		if(streamMap.containsKey(index))
		{
			streamMap.remove(index);
		}
		map.remove(index);

		return 0;
	}
	
	public int SoundPlay(int index, boolean bLoop)
	{
		if (!map.containsKey(index))
		{
			return -1;
		}
		
		// streamMap holds a sound from play until it is stopped. A clip that is still playing or
		// paused is not restarted; a finished clip and an effect play again.
		if (streamMap.get(index) != null && map.get(index) == TYPE_STREAM && clipMap.get(index).isPlaying())
		{
			return -1;
		}
	
		int streamID = -1;
		
		// Percent becomes the 0 to 1 scale the players use, e.g. 70 gives 0.7.
		float volume = volumeMap.get(index) / 100f;
		
		int type = map.get(index);
		if (type == TYPE_STREAM)
		{
			streamID = index;
			
			AudioClip clip = clipMap.get(index);
			if (bLoop) 
        	{
                clip.loop(volume);
			}
			else
			{
				clip.play(volume);
			}
		}
		else
		{
			float volL = volume;
			float volR = volume;
			int loop = 0;
			if (bLoop)
			{
				// SoundPool repeats forever on -1 and plays once on 0.
				loop = -1;
			}
			
			// Priority 1 and rate 1.0; the stream id that is returned is what pause, resume, stop
			// and setVolume act on.
			streamID = soundPool.play(index, volL, volR, 1, loop, 1.0f);
		}
		
		// Every played sound is recorded in streamMap with its stream id.
		if (map.get(index) == TYPE_STREAM)
		{
			g_curBGM = index;
		}
		else
		{
			g_curEFT = index;
		}
		streamMap.put(index, streamID);
		
		return 0;
	}
	
	public int SoundPause(int index)
	{
		if (!map.containsKey(index)) 
		{
			return -1;
		}
		
		if (map.get(index) == TYPE_STREAM)
		{
			AudioClip clip = clipMap.get(index);
	        clip.pause();
		}
		else
		{
        	// Uses the stream id that SoundPlay recorded.
        	int id = streamMap.get(index);
        	soundPool.pause(id);
		}
		
		return 0;
	}
	
	public int SoundResume(int index)
	{
		if (!map.containsKey(index)) 
		{
			return -1;
		}
		
		if (map.get(index) == TYPE_STREAM)
		{			
			AudioClip clip = clipMap.get(index);
            clip.resume();
		}
		else
		{
        	int id = streamMap.get(index);
        	soundPool.resume(id);
		}
		
		return 0;
	}
	
	public int SoundStop(int index)
	{
		if(!map.containsKey(index))
		{
			return -1;
		}
		// A sound that is not playing is not in streamMap, so stopping it returns -1.
		if (!streamMap.containsKey(index))
		{
			return -1;
		}

		if(map.get(index) == TYPE_STREAM)
		{
            AudioClip clip = clipMap.get(index);
            clip.stop();
		}
		else
		{
			int id = streamMap.get(index);
            soundPool.stop(id);
		}
		
		streamMap.remove(index);
		
		return 0;
	}	
	
	public int SoundPrepare(int index)
	{
		if (!map.containsKey(index))
		{
			return -1;
		}
		
		return 0;
	}
	
	public int GetCurrentPlaying(boolean bStream)
	{
		if (bStream)
		{
			return g_curBGM;
		}
		else
		{
			return g_curEFT;
		}
	}
	
	/**
	 * After the stop, FindCurSound sets the current handle to another sound of the same type still
	 * in streamMap, or to -1.
	 */
	public void StopCurrent(boolean bStream)
	{
		int index = -1;
		
		if (bStream)
		{
			index = g_curBGM;
		}
		else
		{
			index = g_curEFT;
		}
		
		if (index >= 0)
		{
			SoundStop(index);	
			
			FindCurSound(bStream);
		}		
	}
	
	/**
	 * This ends: after one pass the current handle is -1 or a key of streamMap, and each later
	 * pass removes that key.
	 */
	public void StopAll(boolean bStream)
	{		
		if(bStream)
			while(g_curBGM != -1) StopCurrent(bStream);
		else
			while(g_curEFT != -1) StopCurrent(bStream);
	}
	
	public int GetVolume(boolean bStream)
	{
		return (bStream) ? g_volBGM : g_volEFT;
	}
	
	/**
	 * Applies vol to every sound of the group, changes the sounds now playing at once, and then
	 * stores vol as the default for future sounds; 50 gives 0.5.
	 */
	public int SetVolume(int vol, boolean bStream)
	{	
		int type = (bStream) ? TYPE_STREAM : TYPE_NONSTREAM;
		
		float volume = vol / 100f;	
		
		Object[] keyset = map.keySet().toArray();
		
		for(int i=0; i<keyset.length; i++) 
		{
			Integer index = (Integer)keyset[i];
			
			if(map.get(index) == type)
			{
				volumeMap.put(index, vol);
				int streamID = -1;
				if(streamMap.containsKey(index))
				{
					streamID = streamMap.get(index);
					
					if(bStream)
					{
						AudioClip clip = clipMap.get(index);
						clip.setVolume(volume);
					}
					else
					{
						soundPool.setVolume(streamID, volume, volume);
					}
				}					
			}				
		}
		
		if(bStream)	
		{
			g_volBGM = vol;
		}
		else
		{	
			g_volEFT = vol;
		}		
			
		return 0;
	}
	
	public int SoundGetVolume(int index)
	{
		if(!map.containsKey(index)) 
		{
			return -1;
		}
		
		return volumeMap.get(index);
	}
	
	/**
	 * Changes this handle only; the group default stays as it is.
	 */
	public int SoundSetVolume(int index, int vol)
	{	
		float volume = vol / 100f;	
		
		if(!map.containsKey(index))
		{
			return -1;
		}
		volumeMap.put(index, vol);
		if(streamMap.containsKey(index))
		{			
			int streamID = streamMap.get(index);
			if(map.get(index) == TYPE_STREAM)
			{
				AudioClip clip = clipMap.get(index);
				clip.setVolume(volume);
			}				
			else
			{				
				soundPool.setVolume(streamID, volume, volume);
			}				
		}
		return 0;
	}
	
	/**
	 * Iterates a HashMap, so when several sounds of a type are playing, which one becomes current
	 * follows the map's iteration order.
	 */
	public void FindCurSound(boolean bStream)
	{		
		Object[] keyset = streamMap.keySet().toArray();
		
    	if (bStream)
    	{
    		g_curBGM = -1;
    	}
    	else
    	{
    		g_curEFT = -1;
    	}
    	
		for(int i=0; i<keyset.length; i++) 
		{
			Integer index = (Integer)keyset[i];			
			int type = map.get(index);
			if (type == TYPE_STREAM)
			{
				if (bStream)
				{
					g_curBGM = index;
					break;
				}
			}
			else if (type == TYPE_NONSTREAM)
			{
				if (!bStream)
				{
					g_curEFT = index;
					break;
				}
			}		
		}
	}
	
}
