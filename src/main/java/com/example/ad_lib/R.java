package com.example.ad_lib;

public final class R {
   private R() {
   }

   public static final class drawable {
      public static final int ic_launcher = 2131231184;
      public static final int wsdk_ad_ic_unlock_close = 2131231559;
      public static final int wsdk_ad_sponsor = 2131231560;
      public static final int wsdk_ad_voice = 2131231561;
      public static final int wsdk_ad_voice_mute = 2131231562;
      public static final int wsdk_anim_dialog_loading = 2131231563;
      public static final int wsdk_loading = 2131231564;
      public static final int wsdk_shape_custom_card_bg = 2131231565;
      public static final int wsdk_shape_loading_dialog_bg = 2131231566;
      public static final int wsdk_shape_toast_bg = 2131231567;

      private drawable() {
      }
   }

   public static final class id {
      public static final int dialog_view = 2131362117;
      public static final int tv_toast = 2131362826;

      private id() {
      }
   }

   public static final class layout {
      public static final int wsdk_layout_toast_custom = 2131558686;
      public static final int wsdk_loading_dialog = 2131558687;

      private layout() {
      }
   }

   public static final class string {
      public static final int default_notification_channel_id = 2131886271;
      public static final int wonder_os_google_version = 2131886692;
      public static final int ad_attribution = 2131886110;

      private string() {
      }
   }

   public static final class style {
      public static final int loading_dialog = 2131952805;
      public static final int AppTheme_AdAttribution = 2131951659;

      private style() {
      }
   }

   public static final class xml {
      public static final int network_security_config = 2132082690;

      private xml() {
      }
   }
}
