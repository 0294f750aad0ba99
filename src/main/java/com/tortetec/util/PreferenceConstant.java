/*
 * Shared string keys for stored preference entries; each constant's value, spelling included, is
 * the key itself.
 */
package com.tortetec.util;

public interface PreferenceConstant {
    String USER_PRIVACY_TYPE_KEY_BOOLEAN = "user_privacy_grante";
    String TIME_SYNC_TYPE_KEY_STRING = "time_sync_type";
    String DISPLAY_COPY_FUTION_BOOLEAN = "display_copy_funtion";
    String PERMISSION_STORAGE_KEY = "storage_permission";
    String DISPLAY_PHOTO_MODE_BOOLEAN = "display_photo_mode";
}
