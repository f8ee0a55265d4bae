package com.talratix.zzb.widgets.photopicker;

/**
 * The zzb part's name for the app's photo picker: PhotoPicker.builder() and the same result.
 */
public class PhotoPicker extends com.talratix.ytzzb.widget.photopicker.PhotoPicker {
}
