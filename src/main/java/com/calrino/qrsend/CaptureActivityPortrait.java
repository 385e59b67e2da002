/*
 * Inherits all barcode scanning behaviour unchanged from the library's capture activity.
 */
package com.calrino.qrsend;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {

}
