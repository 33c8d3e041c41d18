/*
 * Holds integer resource identifiers, grouped by kind into nested constant classes. In Styleable,
 * each int array lists attribute ids, and the int constants next to it are positions into that
 * array, each named after the array plus an attribute.
 */
package com.garrofen;

public final class ResourceIds {
  public static final class Styleable {
    /**
     * Element 0 is the platform scaleType attribute, so the custom attribute indices below begin
     * at 1.
     */
    public static final int[] RoundAngleImageView = {
      android.R.attr.scaleType, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977,
        2130771978, 2130771979 };

    /**
     * Each RoundView_ index points into the RoundView array below, which has three elements at
     * positions 0 to 2.
     */
    public static final int RoundView_solidColor = 0;

    public static final int RoundView_lineColor = 1;

    public static final int RoundView_lineWidth = 2;

    public static final int[] RoundView = { 2130771980, 2130771981, 2130771982 };

    public static final int RoundAngleImageView_android_scaleType = 0;

    public static final int RoundAngleImageView_roundWidth = 1;

    public static final int RoundAngleImageView_roundHeight = 2;

    public static final int RoundAngleImageView_border_width = 4;

    /**
     * This is index 3 while border_width is 4, because indices follow the element order of
     * RoundAngleImageView, not the order they are declared here.
     */
    public static final int RoundAngleImageView_corner_radius = 3;

    public static final int RoundAngleImageView_border_color = 5;

    public static final int RoundAngleImageView_mutate_background = 6;

    public static final int RoundAngleImageView_oval = 7;
  }

  public static final class Raw {
    public static final int audio = 2131099648;

    public static final int screenrec = 2131099650;
  }

  public static final class Layout {
    public static final int toast_task_tip = 2130903167;

    public static final int layout_toast = 2130903150;
  }

  public static final class Misc {
    public static final int screenWaterMark = 2131427445;
  }

  public static final class Id {
    public static final int iv_middle = 2131493439;

    public static final int tv_toast = 2131493389;

    public static final int tv_right = 2131493438;

    public static final int tv_left = 2131493437;
  }
}
