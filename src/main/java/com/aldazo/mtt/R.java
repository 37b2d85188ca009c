package com.aldazo.mtt;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int blue = 0x7f050022;

    public static int green = 0x7f05006a;

    public static int grey = 0x7f05006b;

    public static int ic_launcher_background = 0x7f05006e;

    public static int listitem_div = 0x7f05006f;

    public static int red = 0x7f050308;

    public static int transparentB3 = 0x7f050317;

    public static int white = 0x7f050318;
  }

  public static final class drawable {
    private drawable() {}

    public static int checkbox_checked = 0x7f070082;

    public static int checkbox_unchecked = 0x7f070083;

    public static int confirm = 0x7f070097;

    public static int copy = 0x7f070098;

    public static int custom_checkbox = 0x7f070099;

    public static int dadler_progress = 0x7f07009a;

    public static int delete = 0x7f07009b;

    public static int ic_arrow_back = 0x7f0700a3;

    public static int ic_launcher_background = 0x7f0700ae;

    public static int ic_launcher_foreground = 0x7f0700af;

    public static int image_border = 0x7f0700b8;

    public static int image_for_rotation = 0x7f0700b9;

    public static int info = 0x7f0700bb;

    public static int orion_logo = 0x7f070104;

    public static int rounded_button = 0x7f070105;

    public static int rounded_dialog_background = 0x7f070106;

    public static int rounded_negative_button = 0x7f070107;

    public static int rounded_positive_button = 0x7f070108;
  }

  public static final class font {
    private font() {}

    public static int notosans = 0x7f080000;

    public static int notosans_regular = 0x7f080001;
  }

  public static final class id {
    private id() {}

    public static int backButton = 0x7f090059;

    public static int button_scan = 0x7f090066;

    public static int cancelButton = 0x7f090069;

    public static int confirmButton = 0x7f09007f;

    public static int dialog_first_button = 0x7f09009d;

    public static int dialog_image = 0x7f09009e;

    public static int dialog_message = 0x7f09009f;

    public static int dialog_negative_button = 0x7f0900a0;

    public static int dialog_positive_button = 0x7f0900a1;

    public static int dialog_second_button = 0x7f0900a2;

    public static int dialog_third_button = 0x7f0900a3;

    public static int dialog_title = 0x7f0900a4;

    public static int gone_btn = 0x7f0900db;

    public static int gone_linear_lst = 0x7f0900dc;

    public static int gone_linear_txt = 0x7f0900dd;

    public static int imageView = 0x7f0900f1;

    public static int main = 0x7f090109;

    public static int new_devices = 0x7f09014f;

    public static int paired_devices = 0x7f09016d;

    public static int recyclerView = 0x7f090182;

    public static int relativeLayout = 0x7f090183;

    public static int title_new_devices = 0x7f0901ea;

    public static int title_paired_devices = 0x7f0901eb;

    public static int txt_LodingMsg01 = 0x7f0901fc;

    public static int txt_LodingMsg02 = 0x7f0901fd;

    public static int vDLoading_prograss = 0x7f090203;

    public static int webView = 0x7f09020d;

    public static int zoomedImageView = 0x7f090218;
  }

  public static final class layout {
    private layout() {}

    public static int activity_alarm = 0x7f0c001c;

    public static int activity_image_selection = 0x7f0c001d;

    public static int activity_image_zoom = 0x7f0c001e;

    public static int activity_main = 0x7f0c001f;

    public static int activity_print_loading = 0x7f0c0020;

    public static int activity_scan_printer_device_list = 0x7f0c0021;

    public static int custom_dialog = 0x7f0c0022;

    public static int custom_three_button_dialog = 0x7f0c0023;

    public static int item_device_name = 0x7f0c0035;

    public static int item_image = 0x7f0c0036;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class raw {
    private raw() {}

    public static int alarm = 0x7f100000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;

    public static int gcm_defaultSenderId = 0x7f110047;

    public static int google_api_key = 0x7f110048;

    public static int google_app_id = 0x7f110049;

    public static int google_crash_reporting_api_key = 0x7f11004a;

    public static int google_storage_bucket = 0x7f11004b;

    public static int project_id = 0x7f1100b8;

    public static int title_print_activity = 0x7f1100c0;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_Mtt = 0x7f120078;

    public static int Theme_Mtt = 0x7f120275;

    public static int Theme_Transparent = 0x7f120276;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;

    public static int network_security_config = 0x7f140004;
  }
}
