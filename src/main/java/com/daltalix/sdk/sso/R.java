package com.daltalix.sdk.sso;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int db_error=0x7f110250;
    public static final int error=0x7f1102e6;
    public static final int network_error=0x7f1106fb;
    public static final int platform_compatible=0x7f1107ce;
    public static final int platform_large=0x7f1107d0;
    public static final int platform_small=0x7f1107d6;
  }
}
