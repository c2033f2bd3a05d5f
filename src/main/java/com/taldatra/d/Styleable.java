package com.taldatra.d;

/**
 * Styleable attribute arrays and the offsets of their attributes.
 */
public final class Styleable {
    /**
     * Attribute ids for ComboSeekBar. The order of this array fixes the offsets below, so
     * reordering it means updating color, multiline and textSize.
     */
    public static final int[] ComboSeekBar = {
            2130771968, 2130771971, 2130771972
    };
    /**
     * <p>This symbol is the offset where the {@code color}
     * attribute's value can be found in the {@link #ComboSeekBar}
     * array.
     */
    public static final int ComboSeekBar_color = 0;
    /**
     * <p>This symbol is the offset where the {@code multiline}
     * attribute's value can be found in the {@link #ComboSeekBar}
     * array.
     */
    public static final int ComboSeekBar_multiline = 1;
    /**
     * <p>This symbol is the offset where the {@code textSize}
     * attribute's value can be found in the {@link #ComboSeekBar}
     * array.
     */
    public static final int ComboSeekBar_textSize = 2;
    /**
     * Single-entry array; trimLength is read at offset 0.
     */
    public static final int[] ExpandableTextView = {
            2130771973
    };
    /**
     * <p>This symbol is the offset where the {@code trimLength}
     * attribute's value can be found in the {@link #ExpandableTextView}
     * array.
     */
    public static final int ExpandableTextView_trimLength = 0;
    /**
     * The first three entries are the framework attributes background, focusable and clickable;
     * the rest are custom attributes. Offsets index this array rather than the order the constants
     * are declared in, so focusable is 1 and clickable is 2. Reordering entries requires changing
     * every ProgressButton_ offset.
     */
    public static final int[] ProgressButton = {
            16842964, 16842970, 16842981, 2130771974, 2130771975, 2130771976,
            2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
            2130771986
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#background}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_android_background = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#clickable}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_android_clickable = 2;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#focusable}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_android_focusable = 1;
    /**
     * <p>This symbol is the offset where the {@code animating}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_animating = 12;
    /**
     * <p>This symbol is the offset where the {@code animationDelay}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_animationDelay = 14;
    /**
     * <p>This symbol is the offset where the {@code animationSpeed}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_animationSpeed = 13;
    /**
     * <p>This symbol is the offset where the {@code animationStripWidth}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_animationStripWidth = 15;
    /**
     * <p>This symbol is the offset where the {@code circleColor}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_circleColor = 5;
    /**
     * <p>This symbol is the offset where the {@code innerSize}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_innerSize = 10;
    /**
     * <p>This symbol is the offset where the {@code max}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_max = 4;
    /**
     * <p>This symbol is the offset where the {@code pinned}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_pinned = 11;
    /**
     * <p>This symbol is the offset where the {@code pinnedDrawable}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_pinnedDrawable = 7;
    /**
     * <p>This symbol is the offset where the {@code progress}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_progress = 3;
    /**
     * <p>This symbol is the offset where the {@code progressColor}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_progressColor = 6;
    /**
     * <p>This symbol is the offset where the {@code shadowDrawable}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_shadowDrawable = 9;
    /**
     * <p>This symbol is the offset where the {@code unpinnedDrawable}
     * attribute's value can be found in the {@link #ProgressButton}
     * array.
     */
    public static final int ProgressButton_unpinnedDrawable = 8;
}
