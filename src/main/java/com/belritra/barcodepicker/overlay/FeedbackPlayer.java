package com.belritra.barcodepicker.overlay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.belritra.view.util.ResourceLoader;

/**
 * This class provides acoustic and tactile feedbacks. Both of them can be
 * disabled and enabled at runtime.
 */
public class FeedbackPlayer
{
	// ======================== PRIVATES ======================
	private boolean		soundEnabled			= true;
	private boolean		vibrateEnabled			= true;

	private AudioManager audioManager			= null;
	private SoundPool	soundPool				= null;
	private Vibrator	vibrator				= null;
	/**
	 * The permission is checked once, in the constructor. A later change in the grant is not
	 * picked up.
	 */
	private int			vibrationPermission		= 0;

	private int			soundId					= 0;
	private long		vibrationDuration		= 300L;

	// ======================= CONSTRUCTOR ===================
	/**
	 * Creates a new feedback player.
	 */
	public FeedbackPlayer(Context context)
	{
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Get the vibration permission flag.
		this.vibrationPermission = context.getPackageManager().checkPermission(
				Manifest.permission.VIBRATE, context.getPackageName());

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		int soundBeep = ResourceLoader.getResourceId(context, "beep", "raw");
		// Without a beep resource, soundPool stays null and playSound does nothing.
		if (soundBeep != 0)
		{
			// Create a sound pool for the sound effect.
			soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
			try
			{
				// SoundPool loads asynchronously, so a play right after construction may be silent
				// until loading finishes. If loading throws, soundId stays 0.
				soundId = soundPool.load(context, soundBeep, 1);
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	// ====================== PUBLIC API ================
	/**
	 * Set whether a beep is played.
	 * 
	 * @param enabled
	 *            if true sound is emitted.
	 */
	public void setSoundEnabled(boolean enabled)
	{
		this.soundEnabled = enabled;
	}

	public void setVibrateEnabled(boolean enabled)
	{
		this.vibrateEnabled = enabled;
	}

	/**
	 * Vibration and sound are each gated by their own flag and ringer-mode rule, so either can
	 * happen without the other.
	 */
	public void play()
	{
		if (vibrateEnabled)
		{
			vibrate();
		}

		if (soundEnabled)
		{
			playSound();
		}
	}

	private void playSound()
	{
		// sound effect is played only when the ringer mode is normal.
		if (soundPool != null
				&& audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
			soundPool.play(soundId, 1, 1, 1, 0, 1);
		}
	}

	private void vibrate()
	{
		// Vibrates in normal and vibrate ringer modes but not in silent mode. Sound needs normal
		// mode.
		if (vibrator != null && vibrationPermission == PackageManager.PERMISSION_GRANTED
				&& audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
		{
			// The duration is in milliseconds.
			vibrator.vibrate(vibrationDuration);
		}
	}

}
