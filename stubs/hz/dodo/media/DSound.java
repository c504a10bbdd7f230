/* Stand-in for the hz.dodo framework's DSound (not served by any registry): the key-click sound
 * effect through AudioManager. */
package hz.dodo.media;

import android.content.Context;
import android.media.AudioManager;

import hz.dodo.Logger;

public class DSound {

	public static void playTouchSound(Context context) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null)
				am.playSoundEffect(AudioManager.FX_KEY_CLICK);
		} catch (Throwable e) {
			Logger.e("DSound playTouchSound() " + e);
		}
	}
}
