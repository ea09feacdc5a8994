/*
 * Creates sounds through WrapperManager and checks them from the outside. Music clips are checked
 * through the MediaPlayers the create listener collects, in creation order. Effects are checked
 * through SoundManager's SoundPool, read by reflection. Return codes are 0 for success and -1 for
 * most failures. After each test every created ID is destroyed and both volumes go back to 100, so
 * no clip or volume reaches the next test.
 */
package com.daldavel.caligofree;

import static com.daldavel.caligofree.StartGameTest.field;
import static com.daldavel.caligofree.StartGameTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STOPPED;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Music clips and sound effects as the engine plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<Integer> created = new ArrayList<Integer>();
	
	@Before
	public void setUp()
	{
		// The listener goes in before start, so every player the game makes lands in the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start();
	}
	
	@After
	public void tearDown()
	{
		WrapperManager.SetVolume(100, true);
		WrapperManager.SetVolume(100, false);
		for (int id : created)
		{
			WrapperManager.SoundDestroy(id);
		}
	}
	
	private int create(String name, boolean bgm)
	{
		int id = WrapperManager.SoundCreate(name, bgm);
		created.add(id);
		return id;
	}
	
	@Test
	public void musicPlaysLoopsPausesResumesStopsAndIsDestroyed()
	{
		int title = create("title.ogg", true);
		MediaPlayer player = players.get(0);
		ShadowMediaPlayer shadow = shadowOf(player);
		// The name loses its .ogg and selects the raw resource of the same name.
		assertEquals(R.raw.title, shadow.getSourceResId());
		
		assertEquals(0, WrapperManager.SoundPlay(title, false));
		assertEquals(STARTED, shadow.getState());
		assertEquals(0, WrapperManager.SoundPause(title));
		assertEquals(PAUSED, shadow.getState());
		assertEquals(0, WrapperManager.SoundResume(title));
		assertEquals(STARTED, shadow.getState());
		assertEquals(0, WrapperManager.SoundStop(title));
		assertEquals(STOPPED, shadow.getState());
		// A stopped clip plays again, this time looping.
		assertEquals(0, WrapperManager.SoundPlay(title, true));
		assertEquals(STARTED, shadow.getState());
		assertTrue(player.isLooping());
		
		assertEquals(0, WrapperManager.SoundDestroy(title));
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
		assertEquals(-1, WrapperManager.SoundPlay(title, false));
		// A destroyed index and a name with no raw resource both give -1.
		assertEquals(-1, WrapperManager.SoundCreate("missing.ogg", true));
	}
	
	@Test
	public void effectsPlayPauseResumeStopAndAreDestroyed() throws Exception
	{
		int step = create("step", false);
		assertEquals(0, WrapperManager.SoundPlay(step, false));
		SoundPool pool = (SoundPool) field(SoundManager.class, "soundPool");
		// An effect name is loaded from a path in the app's lib directory, built as lib plus the
		// name plus .so.
		assertTrue(shadowOf(pool).wasPathPlayed("/data/data/com.daldavel.caligofree/lib/libstep.so"));
		assertEquals(step, WrapperManager.GetCurrentPlaying(false));
		
		assertEquals(0, WrapperManager.SoundPause(step));
		assertEquals(0, WrapperManager.SoundResume(step));
		assertEquals(0, WrapperManager.SoundStop(step));
		assertEquals(0, WrapperManager.SoundPlay(step, true));
		assertEquals(0, WrapperManager.SoundDestroy(step));
		assertEquals(-1, WrapperManager.SoundPrepare(step));
	}
	
	@Test
	public void currentSoundsStopAndVolumesReachPlayingAndLaterSounds()
	{
		int town = create("town.ogg", true);
		int cave = create("cave.ogg", true);
		int step = create("step", false);
		WrapperManager.SoundPlay(town, true);
		WrapperManager.SoundPlay(cave, true);
		WrapperManager.SoundPlay(step, false);
		// The current clip is the last one played.
		assertEquals(cave, WrapperManager.GetCurrentPlaying(true));
		assertEquals(0, WrapperManager.SoundPrepare(town));
		
		WrapperManager.SetVolume(40, true);
		assertEquals(40, WrapperManager.GetVolume(true));
		// A music volume of 40 reaches a playing player as 0.4 on each channel, and a clip made
		// afterwards starts at 40.
		assertEquals(0.4f, shadowOf(players.get(0)).getLeftVolume(), 0.001f);
		assertEquals(40, WrapperManager.SoundGetVolume(create("map.ogg", true)));
		WrapperManager.SoundSetVolume(cave, 70);
		// A per-sound volume of 70 sets that clip's channels to 0.7.
		assertEquals(0.7f, shadowOf(players.get(1)).getRightVolume(), 0.001f);
		assertEquals(70, WrapperManager.SoundGetVolume(cave));
		
		WrapperManager.StopCurrent(false);
		assertEquals(-1, WrapperManager.GetCurrentPlaying(false));
		WrapperManager.StopAll(true);
		assertEquals(-1, WrapperManager.GetCurrentPlaying(true));
		assertEquals(STOPPED, shadowOf(players.get(0)).getState());
		// StopCurrent(false) ends the current effect, and StopAll(true) stops every music player,
		// not just the current one.
		assertEquals(STOPPED, shadowOf(players.get(1)).getState());
	}
	
	@Test
	public void aPlayingClipIsNotRestartedButAnEffectIsAndUnknownIndicesGiveMinusOne()
	{
		int forest = create("forest.ogg", true);
		int step = create("step", false);
		assertEquals(0, WrapperManager.SoundPlay(forest, false));
		assertEquals(0, WrapperManager.SoundPlay(step, false));
		// A clip that is still playing is not restarted and gives -1, while the effect plays
		// again.
		assertEquals(-1, WrapperManager.SoundPlay(forest, false));
		assertEquals(0, WrapperManager.SoundPlay(step, false));
		
		int unknown = 999999;
		assertEquals(-1, WrapperManager.SoundPause(unknown));
		assertEquals(-1, WrapperManager.SoundResume(unknown));
		assertEquals(-1, WrapperManager.SoundStop(unknown));
		assertEquals(-1, WrapperManager.SoundGetVolume(unknown));
		assertEquals(-1, WrapperManager.SoundSetVolume(unknown, 50));
		assertEquals(-1, WrapperManager.SoundDestroy(unknown));
		// Preparing an unknown index only has to fail, with any non-zero code.
		assertFalse(WrapperManager.SoundPrepare(unknown) == 0);
	}
}
