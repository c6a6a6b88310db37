/*
 * Holds the app's style values: nine configurable colors parsed from hex strings, fixed text sizes
 * and colors, and two lazily created typefaces. Color fields stay 0 until init or a setter fills
 * them. init sets every color except the background, so getBackgroundColor returns 0 unless
 * setBackgroundColor is called. Many getters derive from the configurable colors; for example, the
 * details background and the twitter row sides follow the primary color. Changing the primary
 * color therefore changes all of them. The STYLE_ keys name these color settings, but this class
 * does not read them itself.
 */
package com.dralatix.qmstylesheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.dralatix.ita.napaexpo2015.R;

public class QPStyleSheet{
    
	public static final String STYLE_PRIMARY_RGB_COLOR = "primaryRGBColor";
	public static final String STYLE_SECONDARY_RGB_COLOR = "secondaryRGBColor";
	public static final String STYLE_TERTIARY_RGB_COLOR = "tertiaryRGBColor";
	public static final String STYLE_QUATERNARY_RGB_COLOR = "quaternaryRGBColor";
	public static final String STYLE_QUINARY_RGB_COLOR = "quinaryRGBColor";
	public static final String STYLE_BAR_TINT_RGB_COLOR = "barTintColor";
	public static final String STYLE_BACKGROUND_DEFAULT_RGB_COLOR = "backgroundColor";
	public static final String STYLE_NAVIGATION_BACKGROUND_RGB_COLOR = "navigationBackgroundColor";
	public static final String STYLE_NAVIGATION_TEXT_RGB_COLOR = "navigationTextColor";
	
	/**
	 * Colors are ARGB ints as returned by Color.parseColor. The default 0 is fully transparent.
	 */
	private int primaryColor;
	private int secondaryColor;
	private int tertiaryColor;
	private int quaternaryColor;
	private int quinaryColor;
	private int barTintColor;
	private int backgroundColor;
	private int navBackgroundColor;
	private int navTextColor;
	
	private Typeface sansSerifLightTypeface;
	private Typeface sansSerifTypeface; 
	
	/**
	 * Sets the bar, palette and navigation background colors to opaque black and the navigation
	 * text to light grey DFDFDF. backgroundColor is left as it was.
	 */
	public void init(){
		
		setBarTintColor("#000000");
		setPrimaryColor("#000000");
		setSecondaryColor("#000000");
		setTertiaryColor("#000000");
		setQuarternaryColor("#000000");
		setQuinaryColor("#000000");
		setNavigationBackgroundColor("#000000");
		
		setNavigationTextColor("#DFDFDF");
	}
		
	public final void setPrimaryColor(String primaryColor){
		// Null or empty input keeps the previous color. Other input goes to Color.parseColor,
		// which throws IllegalArgumentException for an unknown format. For example, "#FF0000"
		// stores 0xFFFF0000.
		if( !TextUtils.isEmpty(primaryColor) )
			this.primaryColor = Color.parseColor(primaryColor);
	}
	
	public final void setSecondaryColor(String secondaryColor){
		if( !TextUtils.isEmpty(secondaryColor) )
			this.secondaryColor = Color.parseColor(secondaryColor);
	}
	
	public final void setTertiaryColor(String tertiaryColor){
		if( !TextUtils.isEmpty(tertiaryColor) )
			this.tertiaryColor = Color.parseColor(tertiaryColor);
	}
	
	public final void setQuarternaryColor(String quaternaryColor){
		if( !TextUtils.isEmpty(quaternaryColor) )
			this.quaternaryColor = Color.parseColor(quaternaryColor);
	}
	
	public final void setQuinaryColor(String quinaryColor){
		if( !TextUtils.isEmpty(quinaryColor) )
			this.quinaryColor = Color.parseColor(quinaryColor);
	}
	
	public final void setBarTintColor(String barTintColor){
		if( !TextUtils.isEmpty(barTintColor) )
			this.barTintColor = Color.parseColor(barTintColor);
	}
	
	public final void setBackgroundColor(String backgroundColor){
		if( !TextUtils.isEmpty(backgroundColor) )
			this.backgroundColor = Color.parseColor(backgroundColor);
	}
	
	public final void setNavigationBackgroundColor(String navigationBackgroundColor){
		if( !TextUtils.isEmpty(navigationBackgroundColor) )
			this.navBackgroundColor = Color.parseColor(navigationBackgroundColor);
	}
	
	public final void setNavigationTextColor(String navigationTextColor){
		if( !TextUtils.isEmpty(navigationTextColor) )
			this.navTextColor = Color.parseColor(navigationTextColor);
		
	}
	
	public final int getPrimaryColor() {
		return primaryColor;
	}

	public final int getSecondaryColor() {
		return secondaryColor;
	}

	public final int getTertiaryColor() {
		return tertiaryColor;
	}

	public final int getQuaternaryColor() {
		return quaternaryColor;
	}

	public final int getQuinaryColor() {
		return quinaryColor;
	}

	public final int getBarTintColor() {
		return barTintColor;
	}
	
	/**
	 * Unlike the other color getters this one is not final, so a subclass can override it.
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public final int getNavigationBackgroundColor() {
		return navBackgroundColor;
	}

	public final int getNavigationTextColor() {
		return navTextColor;
	}
	
	/**
	 * 0 is transparent black as an ARGB int.
	 */
	public final int getListingViewBackgroundColor(){
		return 0;
	}
	
	public final int getDetailsViewBackgroundColor(){
		return getPrimaryColor();
	}

	public final int getHeaderTitleColor() {
		return Color.WHITE;
	}

	public final float getHeaderTitleSize() {
		return 17;
	}
	
	public final int getRowHeaderTextColor(){ 
		return Color.WHITE; 
	}
	
	/**
	 * Row headers reuse the bar tint, so they change with setBarTintColor.
	 */
	public final int getRowHeaderBackgroundColor(){
		return getBarTintColor();
	}

	public final int getButtonTextColor() {
		return Color.WHITE;
	}
	
	public final String toHexString(int colorCode){
		// Masks off the alpha byte and prints the low 24 bits as six uppercase hex digits. For
		// example, 0x801A2B3C gives "#1A2B3C", and 0 gives "#000000", so alpha is lost in the
		// round trip.
		return String.format("#%06X", (0xFFFFFF & colorCode));
	}
	
	/**
	 * A transparent view gets white text color, otherwise the primary color. The secondary variant
	 * below follows the same rule with the secondary color.
	 */
	public final int getActivityFeedPrimaryColor(boolean usesTransparentView){
		int toReturn;
		if(usesTransparentView){
			toReturn = Color.WHITE;
		} else {
			toReturn = getPrimaryColor();
		}
		return toReturn;
	}
	
	public final int getActivityFeedSecondaryColor(boolean usesTransparentView){
		int toReturn;
		if(usesTransparentView){
			toReturn = Color.WHITE;
		} else {
				toReturn = getSecondaryColor();
		}
		
		return toReturn;
	}
	
	/**
	 * The sizes are plain numbers, and the unit is decided by the code that applies them.
	 */
	public final float getDefaultTextSize(){
		return 15;
	}
	
	public final float getDefaultSectionHeaderTextSize(){
		return 14;
	}
	
	public final float getCardTimeTextSize() {
		return 14;
	}
	
	public final  float getCardTitleTextSize() {
		return 24;
	}
	
	public final float getCardSecondaryTextSize() {
		return 18;
	}
	
	public final float getCardThirdTextSize(){
		return 16;
	}
	
	public final float getDefaultNavigationTextSize(){
		return 18;
	}
	
	public final float getOptionsTextSize(){
		return 18;
	}
	
	public final float getAttendeeTitleTextSize(){
		return 18;
	}
	
	public final float getAttendeeSecondaryTextSize(){
		return 14;
	}
	
	public final int getSeparatorColor(Context context){
		int color = 0;
		if(context != null){
			// Reads the bg_content_secondary color resource. With a null context the method
			// returns 0.
			color = context.getResources().getColor(R.color.bg_content_secondary);
		} 
		
		return color;
	}
	
	public final int getPhotoGalleryCaptionColor(){
		return Color.WHITE;
	}
	
	public final int getPhotoGalleryUnavailablePhotoTextColor(){
		return Color.WHITE;
	}

	/**
	 * Both side colors of a twitter row follow the primary color, while the bottom follows the
	 * secondary color.
	 */
	public final int getTwitterRowLeftColor() {
		return getPrimaryColor();
	}

	public final int getTwitterRowRightColor() {
		return getPrimaryColor();
	}
	
	public final int getTwitterRowBottomColor() {
		return getSecondaryColor();
	}
	
	public final int getTwitterCharactersLeftColor() {
		return Color.BLACK;
	}

	public final int getTweetAboutPrefixLabelColor() {
		return Color.BLACK;
	}

	
	public final int getCurrentTwitterHashTagColor() {
		return Color.BLACK;
	}
	
	public Typeface getSansSerifLightTypeface(){
		
		// The typeface is created on the first call and cached in the field. Later calls return
		// the same instance, and the regular sans-serif getter works the same way.
		if(sansSerifLightTypeface == null){
			sansSerifLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL); 
		}
		
		return sansSerifLightTypeface;
	}
	
	public Typeface getSansSerifTypeface(){
		
		if(sansSerifTypeface == null){
			sansSerifTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
		}
		
		return sansSerifTypeface;
	}
}
