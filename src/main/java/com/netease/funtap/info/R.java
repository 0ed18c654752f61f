package com.netease.funtap.info;

public final class R {
  private R() {}

  public static final class layout {
    private layout() {}
    public static final int ntunisdk_funtap_register_layout = 2131427579;

  }
  public static final class drawable {
    private drawable() {}
    public static final int funtap_info__ic_nav_back = 2131165857;

    public static final int funtap_info__ic_nav_back_normal = 2131165868;

    public static final int funtap_info__ic_nav_back_pressed = 2131165869;

  }
  public static final class id {
    private id() {}
    public static final int funtap_info__title_bar = 2131231503;

    public static final int funtap_info__title_bar_back = 2131231504;

    public static final int funtap_info__title_bar_title = 2131231505;

    public static final int ngfuntap_info = 2131231506;

  }
  public static final class dimen {
    private dimen() {}
    public static final int funtap_info__size_16 = 2131100333;

    public static final int funtap_info__size_27 = 2131100334;

    public static final int funtap_info__size_44 = 2131100335;

    public static final int funtap_info__space_27 = 2131100336;

    public static final int funtap_info__space_5 = 2131100337;

    public static final int funtap_info__space_70 = 2131100338;

  }
}
