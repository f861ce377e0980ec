/*
 * Routes translation reads and writes to the emulating TransformAnimation on old platforms, and
 * otherwise to the View's own translation properties.
 */
package unnamed;

import android.view.View;

public final class TranslationCompat {

	/**
	 * Reads the X translation on either path, while setTranslation writes Y.
	 */
	public static float getTranslation(View target) {
		if (TransformAnimation.isLegacySdk) {
			TransformAnimation result = TransformAnimation.of(target);
			return result.getTranslationX();
		} else {
			return LegacyTranslation.getTranslationX(target);
		}

	}

	public static void setTranslation(View target, float y) {
		if (TransformAnimation.isLegacySdk) {
			TransformAnimation animation = TransformAnimation.of(target);
			animation.setTranslationY(y);
		} else {
			LegacyTranslation.setTranslationY(target, y);
		}
	}

	final static class LegacyTranslation {
		static float getTranslationX(View target) {
			return target.getTranslationX();
		}

		static void setTranslationY(View target, float y) {
			target.setTranslationY(y);
		}
	}
}
