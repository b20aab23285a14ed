package com.talvirex.sharedreminder.constants;

/**
 * Asset paths of the fonts, for Utils.setFont.
 */
public class Fonts {

    public static final String TITILLIUM_LIGHT = "fonts/TitilliumWeb-Light.ttf";
    public static final String TITILLIUM_REGULAR = "fonts/TitilliumWeb-Regular.ttf";
}
