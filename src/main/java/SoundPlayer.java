/*
 * Plays one of seven numbered sounds through MMAPI players: indices 0 to 3 are AMR effects and 4
 * to 6 are MIDI music. loadAll must run first because it creates the player array that play
 * indexes. play stops the sound recorded in current before starting another, and each music track
 * is closed and built again on every play.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	public static int current = -1;
	public static Player[] players = null;
	// music tracks are reloaded and rewound before each play
	public static boolean[] isMusic = { false, false, false, false, true, true, true };
	public static long lastPlayTime = -1L;
	
	public static void play(int index) {
		if (lastPlayTime != -1L) {
			// Spins the calling thread until 100 ms have passed since the previous play.
			while (System.currentTimeMillis() - lastPlayTime < 100L) {
			}
		}
		lastPlayTime = System.currentTimeMillis();
		if (isMusic[index]) release(index);
		try {
			// A failed load leaves the slot null and the play is skipped.
			if (players[index] == null) load(index);
			if (players[index] != null) {
				stop();
				// Music is rewound to the start.
				if (isMusic[index]) players[index].setMediaTime(0L);
				players[index].start();
				current = index;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public static void stop() {
		if (current != -1) {
			try {
				if (players[current].getState() != Player.CLOSED) players[current].stop();
				// If stop throws, current stays set.
				current = -1;
			} catch (Exception exception) {
			}
		}
	}
	
	private static void release(int index) {
		if (players[index] != null) {
			try {
				if (players[index].getState() != Player.CLOSED) players[index].stop();
				players[index].deallocate();
				players[index].close();
				// A null slot makes the next play load a fresh player.
				players[index] = null;
			} catch (Exception exception) {
			}
		}
	}
	
	public static void vibrate() {
		Display display = Display.getDisplay(HarryMidlet.instance);
		display.vibrate(200);
	}
	
	private static void load(int index) {
		String fileName = "";
		boolean midi = true;
		switch (index) {
			case 0:
				midi = false;
				fileName = "spellcollision.amr";
				break;
			case 1:
				midi = false;
				fileName = "wandverygood.amr";
				break;
			case 2:
				midi = false;
				fileName = "cauldron_splash.amr";
				break;
			case 3:
				midi = false;
				fileName = "door_open.amr";
				break;
			case 4:
				fileName = "defeat.mid";
				break;
			case 5:
				fileName = "mainmenu.mid";
				break;
			case 6:
				fileName = "victory.mid";
				break;
		}
		if (fileName.compareTo("") != 0) {
			try {
				InputStream inputStream = "a".getClass().getResourceAsStream("/" + fileName);
				if (midi)
					players[index] = Manager.createPlayer(inputStream, "audio/midi");
				else
					players[index] = Manager.createPlayer(inputStream, "audio/amr");
				// Realized and prefetched at load, so play only calls start.
				players[index].realize();
				players[index].prefetch();
				VolumeControl volumeControl = (VolumeControl)players[index].getControl("VolumeControl");
				// Volume 70 of 100 applies only to music.
				if (volumeControl != null && isMusic[index])
					volumeControl.setLevel(70);
			} catch (Exception exception) {
				// Any failure leaves the slot null.
				players[index] = null;
			}
		}
	}
	
	public static void loadAll() {
		players = new Player[7];
		for (int i = 0; i < 7; i++)
			load(i);
	}
}
