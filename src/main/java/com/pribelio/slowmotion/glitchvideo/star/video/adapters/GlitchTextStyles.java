/*
 * Builds five text styles for glitch text. Each style pairs a callout type, a colour resource, a
 * font face and a selector icon, all taken from parallel lists at the same index. The constructor
 * must fill the drawable and callout lists before createStyles reads them by index, so the order
 * of entries in every list decides which parts go together. Typefaces are loaded from app assets
 * each time getTypeface is called.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SelectorDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.CalloutType;

import java.util.ArrayList;

public class GlitchTextStyles {
	public enum FontFace {
		IMPACT("Impact"), SPICYGRAIN("Spicy Grain"), CHERRY("Cherry"), PORKYS("Porkys"), GRI("Gri");

		/**
		 * Display label for the face; the font file itself is chosen in TextStyle.getTypeface.
		 */
		String label;

		FontFace(String label) {
			this.label = label;
		}
	}

	private ArrayList<StateListDrawable> styleDrawables = new ArrayList<StateListDrawable>();
	private ArrayList<TextStyle> textStyles = new ArrayList<TextStyle>();
	private ArrayList<CalloutType> calloutTypes = new ArrayList<CalloutType>();
	/**
	 * This order differs from the enum order. Position i of fontFaces, colorIds, styleDrawables
	 * and calloutTypes together forms style i, e.g. style 2 is GRI, black, the callout1 icon and
	 * CALLOUT_1.
	 */
	private FontFace[] fontFaces = new FontFace[] { FontFace.IMPACT, FontFace.SPICYGRAIN, FontFace.GRI, FontFace.PORKYS,
			FontFace.CHERRY };
	private int[] colorIds = new int[] { R.color.color_white, R.color.color_white, R.color.color_black,
			R.color.color_black, R.color.color_black };
	private Context context;

	public GlitchTextStyles(Context context) {
		this.context = context;
		// createStyles reads these lists by index, so they must be filled before it runs.
		this.loadDrawables();
		this.loadCalloutTypes();
		this.createStyles();
	}

	private void loadDrawables() {
		this.styleDrawables.add(SelectorDrawables.createSelectedSelector(context, R.drawable.icon_generictext1_off,
				R.drawable.icon_generictext1_on));
		this.styleDrawables.add(SelectorDrawables.createSelectedSelector(context, R.drawable.icon_generictext2_off,
				R.drawable.icon_generictext2_on));
		this.styleDrawables.add(SelectorDrawables.createSelectedSelector(context, R.drawable.icon_callout1_off,
				R.drawable.icon_callout1_on));
		this.styleDrawables.add(SelectorDrawables.createSelectedSelector(context, R.drawable.icon_callout2_off,
				R.drawable.icon_callout2_on));
		this.styleDrawables.add(SelectorDrawables.createSelectedSelector(context, R.drawable.icon_animatedtext_off,
				R.drawable.icon_animatedtext_on));
	}

	private void loadCalloutTypes() {
		// The first two styles are plain text with no callout, so their entries are null.
		this.calloutTypes.add(null);
		this.calloutTypes.add(null);
		this.calloutTypes.add(CalloutType.CALLOUT_1);
		this.calloutTypes.add(CalloutType.CALLOUT_2);
		this.calloutTypes.add(CalloutType.CALLOUT_RAINBOW);
	}

	public Typeface createGifFont(String fontName) {
		return createGifTypeface(this.context, fontName);
	}

	/**
	 * Static, so callers without a GlitchTextStyles instance can load fonts from the same
	 * gif_text_fonts asset folder.
	 */
	public static Typeface createGifTypeface(Context context, String fontName) {
		return Typeface.createFromAsset(context.getResources().getAssets(), "gif_text_fonts/" + fontName);
	}

	private Typeface createTextFont(String fontName) {
		return Typeface.createFromAsset(context.getResources().getAssets(), "text_fonts/" + fontName);
	}

	private void createStyles() {
		// The loop bound is fontFaces.length, so each parallel list needs at least that many
		// entries.
		for (int i = 0; i < this.fontFaces.length; i++) {
			TextStyle style = new TextStyle();
			style.setCalloutType(this.calloutTypes.get(i));
			style.setColorRes(this.colorIds[i]);
			style.setFontFace(this.fontFaces[i]);
			style.setDrawable(this.styleDrawables.get(i));
			this.textStyles.add(style);
		}
	}

	public int getStyleCount() {
		// The count comes from calloutTypes, which matches the number of built styles only while
		// both lists hold five entries.
		return this.calloutTypes.size();
	}

	public TextStyle getStyle(int index) {
		if (this.textStyles != null) {
			// An index outside 0 to 4 makes the list throw IndexOutOfBoundsException.
			return this.textStyles.get(index);
		}
		return null;
	}

	public class TextStyle {
		private CalloutType calloutType;
		private FontFace fontFace;
		private int colorRes;
		private StateListDrawable drawable;

		void setDrawable(StateListDrawable drawable) {
			this.drawable = drawable;
		}

		public StateListDrawable getDrawable() {
			return this.drawable;
		}

		void setCalloutType(CalloutType calloutType) {
			this.calloutType = calloutType;
		}

		void setFontFace(FontFace fontFace) {
			this.fontFace = fontFace;
		}

		void setColorRes(int colorRes) {
			this.colorRes = colorRes;
		}

		public CalloutType getCalloutType() {
			return this.calloutType;
		}

		public FontFace getFontFace() {
			return this.fontFace;
		}

		public int getColor() {
			// The stored resource id is resolved to a colour through the outer context on every
			// call.
			return AppUtils.getColor(GlitchTextStyles.this.context, this.colorRes);
		}

		public Typeface getTypeface() {
			// SPICYGRAIN loads from the text_fonts folder and the others from gif_text_fonts. A
			// face not matched above, including CHERRY and null, falls back to cherry.TTF, and
			// every call creates a new Typeface.
			if (FontFace.IMPACT == this.fontFace) {
				return createGifFont("impact.ttf");
			}
			if (FontFace.GRI == this.fontFace) {
				return createGifFont("GrinchedRegular.otf");
			}
			if (FontFace.PORKYS == this.fontFace) {
				return createGifFont("porkys.TTF");
			}
			if (FontFace.SPICYGRAIN == this.fontFace) {
				return createTextFont("SpicyRice-Regular.otf");
			}
			return createGifFont("cherry.TTF");
		}
	}
}
