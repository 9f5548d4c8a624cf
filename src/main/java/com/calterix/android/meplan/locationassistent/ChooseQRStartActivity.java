package com.calterix.android.meplan.locationassistent;

/**
 * The QR code chooser: LocationAssistentActivity handles its menu ID, but no row of the
 * assistant offers it, so nothing opens this screen.
 */
public class ChooseQRStartActivity extends LocationAssistentBaseActivity {
}
