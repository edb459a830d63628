/*
 * Declares integer constants in the form Android uses for resource IDs, one public static final
 * int per drawable name, for code that passes them to APIs taking a resource ID. Most fields get
 * their value in their declaration; eight are declared without one and are filled in by the static
 * initializer at the end of the class. Every value shares the prefix 0x7f08, and the values rise
 * in declaration order with some gaps between neighbours. There are no methods and no mutable
 * state, so there is no call order to keep.
 */
package com.google.android.material;

/**
 * Final, with only static fields and no declared constructor, so Java supplies an implicit public
 * no-argument constructor; an instance would carry no state, and all use goes through the static
 * fields.
 */
public final class R$drawable {
  /**
   * A field initialised with a literal like this is a compile-time constant under Java's rules, so
   * a class that reads it gets the number copied into its own bytecode and may use it as a switch
   * case label; after changing a value here, every reader must be recompiled or it keeps the old
   * number.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
  public static final int abc_action_bar_item_background_material = 0x7f080008;
  public static final int abc_btn_borderless_material = 0x7f080009;
  public static final int abc_btn_check_material = 0x7f08000a;
  public static final int abc_btn_check_material_anim = 0x7f08000b;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000c;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000d;
  public static final int abc_btn_colored_material = 0x7f08000e;
  public static final int abc_btn_default_mtrl_shape = 0x7f08000f;
  public static final int abc_btn_radio_material = 0x7f080010;
  public static final int abc_btn_radio_material_anim = 0x7f080011;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080012;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080013;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080014;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080015;
  public static final int abc_cab_background_internal_bg = 0x7f080016;
  public static final int abc_cab_background_top_material = 0x7f080017;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080018;
  public static final int abc_control_background_material = 0x7f080019;
  public static final int abc_dialog_material_background = 0x7f08001a;
  public static final int abc_edit_text_material = 0x7f08001b;
  public static final int abc_ic_ab_back_material = 0x7f08001c;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001d;
  public static final int abc_ic_clear_material = 0x7f08001e;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001f;
  public static final int abc_ic_go_search_api_material = 0x7f080020;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080021;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080022;
  public static final int abc_ic_menu_overflow_material = 0x7f080023;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080024;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080025;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080026;
  public static final int abc_ic_search_api_material = 0x7f080027;
  public static final int abc_ic_star_black_16dp = 0x7f080028;
  public static final int abc_ic_star_black_36dp = 0x7f080029;
  public static final int abc_ic_star_black_48dp = 0x7f08002a;
  public static final int abc_ic_star_half_black_16dp = 0x7f08002b;
  public static final int abc_ic_star_half_black_36dp = 0x7f08002c;
  public static final int abc_ic_star_half_black_48dp = 0x7f08002d;
  public static final int abc_ic_voice_search_api_material = 0x7f08002e;
  public static final int abc_item_background_holo_dark = 0x7f08002f;
  public static final int abc_item_background_holo_light = 0x7f080030;
  public static final int abc_list_divider_material = 0x7f080031;
  public static final int abc_list_divider_mtrl_alpha = 0x7f080032;
  public static final int abc_list_focused_holo = 0x7f080033;
  public static final int abc_list_longpressed_holo = 0x7f080034;
  public static final int abc_list_pressed_holo_dark = 0x7f080035;
  public static final int abc_list_pressed_holo_light = 0x7f080036;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080037;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080038;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080039;
  public static final int abc_list_selector_disabled_holo_light = 0x7f08003a;
  public static final int abc_list_selector_holo_dark = 0x7f08003b;
  public static final int abc_list_selector_holo_light = 0x7f08003c;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003d;
  public static final int abc_popup_background_mtrl_mult = 0x7f08003e;
  public static final int abc_ratingbar_indicator_material = 0x7f08003f;
  public static final int abc_ratingbar_material = 0x7f080040;
  public static final int abc_ratingbar_small_material = 0x7f080041;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080042;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080043;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080044;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080045;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080046;
  public static final int abc_seekbar_thumb_material = 0x7f080047;
  public static final int abc_seekbar_tick_mark_material = 0x7f080048;
  public static final int abc_seekbar_track_material = 0x7f080049;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f08004a;
  public static final int abc_spinner_textfield_background_material = 0x7f08004b;
  /**
   * The values jump from 0x7f08004b on the previous field to 0x7f08004e here, so neighbouring
   * fields are not always one apart; look each ID up by its field and never derive one from
   * another by adding an offset.
   */
  public static final int abc_switch_thumb_material = 0x7f08004e;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08004f;
  public static final int abc_tab_indicator_material = 0x7f080050;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080051;
  public static final int abc_text_cursor_material = 0x7f080052;
  /**
   * Another gap: 0x7f080052 is followed by 0x7f080054, and the middle and right handles below skip
   * 0x7f080056 and 0x7f080059 in the same way.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080054;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f080055;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080057;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080058;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005a;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f08005b;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005c;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f08005d;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005e;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005f;
  public static final int abc_textfield_search_material = 0x7f080060;
  public static final int abc_vector_test = 0x7f080061;
  public static final int avd_hide_password = 0x7f080062;
  public static final int avd_show_password = 0x7f080063;
  /**
   * The values leap from 0x7f080063 on the line above to 0x7f080094 here, a gap of 0x31 with no
   * field in between.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080094;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080095;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080096;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080097;
  public static final int btn_radio_off_mtrl = 0x7f080098;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080099;
  public static final int btn_radio_on_mtrl = 0x7f08009a;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08009b;
  /**
   * The values jump again, from 0x7f08009b to 0x7f0800af.
   */
  public static final int design_fab_background = 0x7f0800af;
  public static final int design_ic_visibility = 0x7f0800b0;
  public static final int design_ic_visibility_off = 0x7f0800b1;
  /**
   * Declared with no initializer, so it is a blank final that the static block below must assign
   * exactly once; the compiler rejects the class if it is left unassigned or assigned twice.
   * Because it is not a constant variable, readers load it at run time instead of inlining it, and
   * it cannot serve as a switch case label.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background = 0x7f0800b3;
  /**
   * The values jump from 0x7f0800b3 to 0x7f0800d6 here, then to 0x7f080109 on the next line.
   */
  public static final int ic_clock_black_24dp = 0x7f0800d6;
  public static final int ic_keyboard_black_24dp = 0x7f080109;
  public static final int ic_m3_chip_check = 0x7f080112;
  public static final int ic_m3_chip_checked_circle = 0x7f080113;
  public static final int ic_m3_chip_close = 0x7f080114;
  public static final int ic_mtrl_checked_circle = 0x7f080119;
  public static final int ic_mtrl_chip_checked_black = 0x7f08011a;
  public static final int ic_mtrl_chip_checked_circle = 0x7f08011b;
  public static final int ic_mtrl_chip_close_circle = 0x7f08011c;
  public static final int m3_appbar_background = 0x7f08014b;
  public static final int m3_popupmenu_background_overlay = 0x7f08014c;
  public static final int m3_radiobutton_ripple = 0x7f08014d;
  public static final int m3_selection_control_ripple = 0x7f08014e;
  public static final int m3_tabs_background = 0x7f08014f;
  public static final int m3_tabs_line_indicator = 0x7f080150;
  public static final int m3_tabs_rounded_line_indicator = 0x7f080151;
  public static final int m3_tabs_transparent_background = 0x7f080152;
  public static final int material_cursor_drawable = 0x7f080153;
  /**
   * A blank final; the static block gives it 0x7f080154, which falls between
   * material_cursor_drawable at 0x7f080153 and the next field at 0x7f080155, so the ascending
   * order holds.
   */
  public static final int material_ic_calendar_black_24dp;
  public static final int material_ic_clear_black_24dp = 0x7f080155;
  /**
   * Also a blank final, set to 0x7f080156 in the static block, one above the 0x7f080155 of the
   * previous field.
   */
  public static final int material_ic_edit_black_24dp;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080157;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080158;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080159;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08015a;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08015b;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08015c;
  public static final int mtrl_dialog_background = 0x7f08015d;
  /**
   * Three of these four fields are blank finals; the static block gives them 0x7f08015e,
   * 0x7f08015f and 0x7f080161, which fit around the 0x7f080160 of mtrl_ic_arrow_drop_up in
   * declaration order.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080160;
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_error = 0x7f080162;
  /**
   * A blank final, assigned 0x7f080163 in the static block, between mtrl_ic_error at 0x7f080162
   * and mtrl_popupmenu_background at 0x7f080164.
   */
  public static final int mtrl_navigation_bar_item_background;
  public static final int mtrl_popupmenu_background = 0x7f080164;
  public static final int mtrl_popupmenu_background_overlay = 0x7f080165;
  public static final int mtrl_tabs_default_indicator = 0x7f080166;
  /**
   * A blank final, assigned 0x7f080167 in the static block, one below
   * notification_action_background at 0x7f080168.
   */
  public static final int navigation_empty_icon;
  public static final int notification_action_background = 0x7f080168;
  public static final int notification_bg = 0x7f080169;
  public static final int notification_bg_low = 0x7f08016a;
  public static final int notification_bg_low_normal = 0x7f08016b;
  public static final int notification_bg_low_pressed = 0x7f08016c;
  public static final int notification_bg_normal = 0x7f08016d;
  public static final int notification_bg_normal_pressed = 0x7f08016e;
  public static final int notification_icon_background = 0x7f08016f;
  public static final int notification_template_icon_bg = 0x7f080170;
  public static final int notification_template_icon_low_bg = 0x7f080171;
  public static final int notification_tile_bg = 0x7f080172;
  public static final int notify_panel_notification_icon_bg = 0x7f080173;
  /**
   * From 0x7f080173 on the previous field the values jump to 0x7f08017a, and the next field then
   * skips 0x7f08017b, so the end of the list is not contiguous either.
   */
  public static final int test_custom_background = 0x7f08017a;
  public static final int tooltip_frame_dark = 0x7f08017c;
  public static final int tooltip_frame_light = 0x7f08017d;

  static {
    // This block runs once, during class initialization, which the JVM starts before another class
    // first reads any of these eight fields, so such readers see the assigned numbers. Each blank
    // final above needs exactly one assignment here: deleting a line leaves that field unassigned,
    // and adding a valueless field above without a line here also stops the class from compiling.
    design_password_eye = 0x7f0800b2;
    material_ic_calendar_black_24dp = 0x7f080154;
    material_ic_edit_black_24dp = 0x7f080156;
    mtrl_dropdown_arrow = 0x7f08015e;
    mtrl_ic_arrow_drop_down = 0x7f08015f;
    mtrl_ic_cancel = 0x7f080161;
    mtrl_navigation_bar_item_background = 0x7f080163;
    navigation_empty_icon = 0x7f080167;
  }
}
